/*
 * Presents a protobuf Actor message through the IActor interface, with most getters reading
 * straight from the wrapped message. User auth attributes travel on the wire as a map of keys to
 * StringList messages and are converted to plain string lists in both directions. The Builder
 * wraps an Actor.Builder, and build() creates a ProtobufActor around a message built from the
 * builder's current state. getWireFormat hands back the wrapped message for sending.
 */
package com.vallalor.grpc.context.v1;

import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.microservices.common.v1.StringList;
import com.vallalor.microservices.context.v1.IActor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtobufActor implements IActor {
   /**
    * @param actor The actor being wrapped by the IActor interface
    */
   public ProtobufActor(final Actor actor) {
      m_actor = actor;
   }

   private ProtobufActor(final Builder builder) {
      // The message is built once here, so later changes to the builder do not affect this
      // instance.
      m_actor = builder.buildActor();
   }

   @Override
   public int getUserId() {
      return m_actor.getUserId();
   }

   @Override
   public String getUserLuid() {
      return m_actor.getUserLuid();
   }

   @Override
   public int getSiteId() {
      return m_actor.getSiteId();
   }

   @Override
   public String getSiteLuid() {
      return m_actor.getSiteLuid();
   }

   @Override
   public String getSessionId() {
      return m_actor.getSessionId();
   }

   @Override
   public String getUsername() {
      return m_actor.getUsername();
   }

   @Override
   public Map<String, List<String>> getUserAuthAttributes() {
      final Map<String, StringList> authAttributesMap = m_actor.getUserAuthAttributesMap();
      final Map<String, List<String>> result = new HashMap<>();
      // Each StringList is unwrapped to its values list, e.g. key "roles" with values [a, b]
      // becomes "roles" -> [a, b].
      authAttributesMap.forEach((key, value) -> result.put(key, value.getValuesList()));
      // Map.copyOf returns an unmodifiable map, so callers cannot alter the attributes they
      // receive.
      return Map.copyOf(result);
   }

   // Extensions -----------------------------------------------------------

   public Actor getWireFormat() {
      // Returns the wrapped message itself, the same object passed in or built, not a copy.
      return m_actor;
   }

   // Static ---------------------------------------------------------------

   public static Builder newBuilder() {
      return new Builder();
   }

   // PRIVATE --------------------------------------------------------------

   private final Actor m_actor;

   // Inline classes -------------------------------------------------------

   public final static class Builder {
      private Builder() {
      }

      public ProtobufActor build() {
         // The builder stays usable after this call, so several actors can be built from
         // successive states.
         return new ProtobufActor(this);
      }

      public Actor buildActor() {
         // Each call builds a fresh message from whatever fields are set at that moment.
         return m_builder.build();
      }

      public Builder setUserId(final int userId) {
         m_builder.setUserId(userId);
         return this;
      }

      public int getUserId() {
         return m_builder.getUserId();
      }

      public Builder setUserLuid(final String userLuid) {
         m_builder.setUserLuid(userLuid);
         return this;
      }

      public String getUserLuid() {
         return m_builder.getUserLuid();
      }

      public Builder setSiteId(final int siteId) {
         m_builder.setSiteId(siteId);
         return this;
      }

      public int getSiteId() {
         return m_builder.getSiteId();
      }

      public Builder setSiteLuid(final String siteLuid) {
         m_builder.setSiteLuid(siteLuid);
         return this;
      }

      public String getSiteLuid() {
         return m_builder.getSiteLuid();
      }

      public Builder setSessionId(final String sessionId) {
         m_builder.setSessionId(sessionId);
         return this;
      }

      public String getSessionId() {
         return m_builder.getSessionId();
      }

      public Builder setUsername(final String username) {
         m_builder.setUsername(username);
         return this;
      }

      public String getUsername() {
         return m_builder.getUsername();
      }

      public Builder setUserAuthAttributes(final Map<String, List<String>> userAuthAttributes) {
         // Clearing first makes this call replace the whole attribute map: setting {b:[y]} and
         // then {a:[x]} leaves only key a.
         m_builder.clearUserAuthAttributes();
         // Each list is copied into a new StringList message, so later changes to the caller's
         // list are not reflected.
         userAuthAttributes.forEach((key, list) -> m_builder.putUserAuthAttributes(key, StringList.newBuilder().addAllValues(list).build()));
         return this;
      }

      public Map<String, List<String>> getUserAuthAttributes() {
         final Map<String, StringList> authAttributesMap = m_builder.getUserAuthAttributesMap();
         final Map<String, List<String>> result = new HashMap<>();
         authAttributesMap.forEach((key, stringList) -> result.put(key, stringList.getValuesList()));
         // Returns an unmodifiable snapshot of the builder's attributes in the same list form the
         // IActor getter uses.
         return Map.copyOf(result);
      }

      // PRIVATE --------------------------------------------------------------

      final private Actor.Builder m_builder = Actor.newBuilder();
   }
}
