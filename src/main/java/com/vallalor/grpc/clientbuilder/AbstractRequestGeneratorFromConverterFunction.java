package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.Method;

// Turns the arguments of a proxy call into the gRPC request message with a public static converter function.
abstract class AbstractRequestGeneratorFromConverterFunction {
    private final Method m_converter;

    AbstractRequestGeneratorFromConverterFunction(final Class clazz, final Method m, final GrpcRemotableMethod annotation, final Class requestReturnType, final String requestClassTypeName) {
        try {
            m_converter = clazz.getMethod(getConverterFunctionName(m, annotation), m.getParameterTypes());
        } catch (final NoSuchMethodException e) {
            // ProxyClient builds a generator only once isApplicable has found this method; it reports a missing one itself.
            throw new IllegalStateException(e);
        }
    }

    abstract String getConverterFunctionName(Method m, GrpcRemotableMethod annotation);

    Object generateRequest(final Object[] args) throws ReflectiveOperationException {
        return m_converter.invoke(null, args);
    }
}
