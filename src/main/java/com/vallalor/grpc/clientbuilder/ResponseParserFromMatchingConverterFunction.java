/*
 * Resolves a converter on a given class for turning a gRPC response back into the type a proxy
 * method returns, found by a name built from the proxy method's name. isApplicable only checks
 * that some public method has that name, whatever its parameters. The constructor then requires a
 * public method of that name taking exactly the gRPC return type, with a return type assignable to
 * the expected type. Any failure while resolving or checking surfaces as an IllegalStateException.
 */
package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;
import java.util.Locale;

// Generates the proper response for a return value in the proto file when there is a method that uses the same return
// type as the signature specified by the proxy interface.
class ResponseParserFromMatchingConverterFunction extends AbstractResponseParserFromConverterFunction {
    /**
     * Matching is by name alone, so a public method with that name but unrelated parameters still
     * makes this parser applicable.
     */
    static boolean isApplicable(Class clazz, Method m) {
        try {
            final String methodName = getConverterFunctionName(m);
            for (final Method method : clazz.getMethods()) {
                if (methodName.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private final Method m_method;

    static String getConverterFunctionName(final Method m) {
        // For a proxy method named getUser this yields fromGetUserResponse.
        return "from" + m.getName().substring(0, 1).toUpperCase(Locale.ROOT) + m.getName().substring(1) + "Response";
    }

    ResponseParserFromMatchingConverterFunction(final Class clazz, final Method m, final Class requestClassReturnType, final Class grpcReturnType, final String requestClassTypeName) {
        super(clazz, requestClassTypeName);
        // Assigned before the lookup below because getResponseConverterFunctionName reads this
        // field.
        m_method = m;

        try {
            final Method converterMethod = clazz.getMethod(getResponseConverterFunctionName(), grpcReturnType);
            if (1 != converterMethod.getParameterCount()) {
                throw new IllegalStateException(
                        "ProxyClient was used with class '" + clazz.getName() + "'," +
                        " and expected exact one argument, however, number of method parameters received: '" + converterMethod.getParameterCount() + "'.");
            }

            if (!requestClassReturnType.isAssignableFrom(converterMethod.getReturnType())) {
                throw new IllegalStateException(
                        "ProxyClient was used with class '" + clazz.getName() + "',"
                        + " but converter method '"
                        + getResponseConverterFunctionName() + "' doesn't return a correctly typed object. The request method is: '"
                        + requestClassTypeName + "'. Expected type: '" + requestClassReturnType + " but actual type from converter method: "
                        + converterMethod.getReturnType());
            }
        } catch (final Exception e) {
            // This catch also receives the two IllegalStateExceptions thrown above, so they arrive
            // as the cause of this one.
            throw new IllegalStateException(
                "ProxyClient was used with class '" + clazz.getName() + "', but failed to find converter method '"
                    + getResponseConverterFunctionName() + "' with parameter type '" + grpcReturnType.getTypeName()
                    + "' for the request method '" + requestClassTypeName + "'.", e);
        }
    }

    @Override
    String getResponseConverterFunctionName() {
        // Recomputed from the stored proxy method on each call rather than cached.
        return getConverterFunctionName(m_method);
    }
}
