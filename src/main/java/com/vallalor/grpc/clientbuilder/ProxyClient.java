/*
 * Builds, by reflection, a proxy whose annotated interface methods call a gRPC blocking stub.
 * create resolves every annotated method once through newCall, which finds the matching stub
 * method, checks that both converter functions exist and returns a handler chaining request
 * converter, stub and response converter. A missing converter therefore makes create fail, not a
 * later call. The proxy's single dispatching handler only reads the map built here.
 */
package com.vallalor.grpc.clientbuilder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds an instance of a Java interface whose {@link GrpcRemotableMethod} methods call a gRPC service: "getUser"
 * turns its arguments into the request with converterClass's "toGetUserRequest", calls the blocking stub's "getUser",
 * and turns the response into its return value with "fromGetUserResponse".
 */
public final class ProxyClient {
    private ProxyClient() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> proxyInterface, final Class converterClass, final Object blockingStub) {
        // Keyed by the interface's Method objects, which equal those the proxy hands its handler,
        // so a plain lookup finds each call.
        final Map<Method, InvocationHandler> calls = new HashMap<>();
        for (final Method m : proxyInterface.getMethods()) {
            if (m.isAnnotationPresent(GrpcRemotableMethod.class)) {
                calls.put(m, newCall(proxyInterface, converterClass, blockingStub, m));
            }
        }
        return (T) Proxy.newProxyInstance(proxyInterface.getClassLoader(), new Class[] {proxyInterface}, (proxy, method, args) -> {
            try {
                return calls.get(method).invoke(proxy, method, args);
            } catch (final InvocationTargetException e) {
                // What the stub or a converter throws, such as a StatusRuntimeException, reaches the caller as it is.
                throw e.getCause();
            }
        });
    }

    private static InvocationHandler newCall(final Class proxyInterface, final Class converterClass, final Object blockingStub, final Method m) {
        // Used only in error messages and passed to the converters; for
        // ActorExample.ActorDirectory.getActor it reads
        // "com.vallalor.grpc.example.ActorExample$ActorDirectory.getActor", because getName writes
        // nested class names with a dollar sign.
        final String requestClassTypeName = proxyInterface.getName() + "." + m.getName();
        // Takes the first single-parameter method of that name in getMethods order, which is not
        // fixed, so an overloaded name can pick either.
        final Method stubMethod = Arrays.stream(blockingStub.getClass().getMethods())
                .filter(method -> method.getName().equals(m.getName()) && 1 == method.getParameterCount())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("ProxyClient was used with stub '"
                        + blockingStub.getClass().getName() + "', but it has no method for '" + requestClassTypeName + "'."));
        final Class requestType = stubMethod.getParameterTypes()[0];
        // Checked before the response converter, so when both are absent the error names only the
        // request one.
        if (!RequestGeneratorFromMatchingConverterFunction.isApplicable(converterClass, m, requestType)) {
            throw missingConverter(converterClass, RequestGeneratorFromMatchingConverterFunction.getConverterFunctionName(m), requestClassTypeName);
        }
        if (!ResponseParserFromMatchingConverterFunction.isApplicable(converterClass, m)) {
            throw missingConverter(converterClass, ResponseParserFromMatchingConverterFunction.getConverterFunctionName(m), requestClassTypeName);
        }
        final RequestGeneratorFromMatchingConverterFunction generator =
                new RequestGeneratorFromMatchingConverterFunction(converterClass, m, requestType, requestClassTypeName);
        final ResponseParserFromMatchingConverterFunction parser = new ResponseParserFromMatchingConverterFunction(
                converterClass, m, m.getReturnType(), stubMethod.getReturnType(), requestClassTypeName);
        // Each call turns the arguments into the request, passes it to the stub and converts the
        // reply; an exception from any of the three reflective invocations arrives wrapped and is
        // unwrapped by create's handler.
        return (proxy, method, args) -> parser.parseResponse(stubMethod.invoke(blockingStub, generator.generateRequest(args)));
    }

    private static IllegalStateException missingConverter(final Class converterClass, final String name, final String requestClassTypeName) {
        return new IllegalStateException("ProxyClient was used with class '" + converterClass.getName()
                + "', but failed to find converter method '" + name + "' for the request method '" + requestClassTypeName + "'.");
    }
}
