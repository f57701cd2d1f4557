package com.vallalor.grpc.clientbuilder;

// Turns the stub's response into the proxy method's return value with a public static converter function.
abstract class AbstractResponseParserFromConverterFunction {
    private final Class m_clazz;

    AbstractResponseParserFromConverterFunction(final Class clazz, final String requestClassTypeName) {
        m_clazz = clazz;
    }

    abstract String getResponseConverterFunctionName();

    Object parseResponse(final Object response) throws ReflectiveOperationException {
        // The converter is looked up here and not in the constructor: a subclass can name it only once it is built.
        // Generated messages are final classes, so the response's class is the converter's parameter type.
        return m_clazz.getMethod(getResponseConverterFunctionName(), response.getClass()).invoke(null, response);
    }
}
