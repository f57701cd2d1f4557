package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

// Turns the arguments of a proxy call into the gRPC request message with a public static converter function.
abstract class AbstractRequestGeneratorFromConverterFunction {
    private final Method m_converter;

    AbstractRequestGeneratorFromConverterFunction(final Class clazz, final Method m, final GrpcRemotableMethod annotation, final Class requestReturnType, final String requestClassTypeName) {
        final String name = getConverterFunctionName(m, annotation);
        try {
            m_converter = clazz.getMethod(name, m.getParameterTypes());
        } catch (final NoSuchMethodException e) {
            throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "', but failed to find converter method '"
                    + name + "' returning '" + requestReturnType.getTypeName() + "' for the request method '" + requestClassTypeName + "'.", e);
        }
    }

    abstract String getConverterFunctionName(Method m, GrpcRemotableMethod annotation);

    Object generateRequest(final Object[] args) throws ReflectiveOperationException {
        return m_converter.invoke(null, args);
    }
}
