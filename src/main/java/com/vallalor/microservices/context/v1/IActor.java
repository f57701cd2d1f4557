package com.vallalor.microservices.context.v1;

import java.util.List;
import java.util.Map;

/**
 * The user a call is made for: who they are, on which site and in which session.
 */
public interface IActor {
   int getUserId();

   String getUserLuid();

   int getSiteId();

   String getSiteLuid();

   String getSessionId();

   String getUsername();

   Map<String, List<String>> getUserAuthAttributes();
}
