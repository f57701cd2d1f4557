package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;
import java.util.Locale;

// Generates the proper request for a value returned by an annotated Java proxy method that matches the signature of the
// return type that exists in the protobuf code.
class RequestGeneratorFromMatchingConverterFunction extends AbstractRequestGeneratorFromConverterFunction {
    /**
     * Applicable only when a public method named to<Name>Request takes exactly the proxy method's
     * parameter types and returns requestReturnType or a subtype of it. A missing method gives
     * false, not an exception.
     */
    static boolean isApplicable(final Class clazz, final Method m, final Class requestReturnType) {
        try {
            final Method converter = clazz.getMethod(getConverterFunctionName(m), m.getParameterTypes());
            // We have already checked for an exact match method above, however, we can also support covariant return
            // types
            return requestReturnType.isAssignableFrom(converter.getReturnType());
        } catch (final Exception e) {
            return false;
        }
    }

    static String getConverterFunctionName(final Method m) {
        // For a proxy method "getUser" this gives "toGetUserRequest".
        return "to" + m.getName().substring(0, 1).toUpperCase(Locale.ROOT) + m.getName().substring(1) + "Request";
    }

    RequestGeneratorFromMatchingConverterFunction(final Class clazz, final Method m, final Class requestReturnType, final String requestClassTypeName) {
        super(clazz, m, null, requestReturnType, requestClassTypeName);
    }

    @Override
    String getConverterFunctionName(final Method m, final GrpcRemotableMethod unused) {
        return getConverterFunctionName(m);
    }
}
