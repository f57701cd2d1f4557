/*
 * Checks ProxyClient against a live ActorServer. One server and one plaintext channel are started
 * before all tests and shut down after them. Each test builds a fresh proxy over a new blocking
 * stub on that shared channel. The tests cover a successful call, the converter checks made at
 * creation, and passing an error status through.
 */
package com.vallalor.grpc.clientbuilder;

import com.vallalor.grpc.example.ActorExample.ActorConverters;
import com.vallalor.grpc.example.ActorExample.ActorDirectory;
import com.vallalor.grpc.example.ActorExample.ActorServer;
import com.vallalor.grpc.example.v1.ActorServiceGrpc;
import com.vallalor.microservices.context.v1.IActor;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProxyClientTest {
    /**
     * Takes a String, and ActorConverters has no toGetActorRequest with that parameter, so create
     * fails on the request converter.
     */
    interface ByName {
        @GrpcRemotableMethod
        IActor getActor(String username);
    }

    /**
     * Takes an int like ActorDirectory, so the request converter is found, but the only
     * fromGetActorResponse returns ProtobufActor, not String, so the test expects create to fail
     * naming the response converter.
     */
    interface AsText {
        @GrpcRemotableMethod
        String getActor(int userId);
    }

    private static Server s_server;
    private static ManagedChannel s_channel;

    @BeforeAll
    static void start() throws Exception {
        s_server = ActorServer.start();
        s_channel = ManagedChannelBuilder.forAddress("localhost", s_server.getPort()).usePlaintext().build();
    }

    @AfterAll
    static void stop() {
        s_channel.shutdownNow();
        s_server.shutdownNow();
    }

    private static <T> T create(final Class<T> proxyInterface) {
        return ProxyClient.create(proxyInterface, ActorConverters.class, ActorServiceGrpc.newBlockingStub(s_channel));
    }

    @Test
    void callsTheServiceThroughTheConverters() {
        // User id 2 is bob with the role viewer in ActorServer's table.
        final IActor actor = create(ActorDirectory.class).getActor(2);
        assertEquals("bob", actor.getUsername());
        assertEquals(List.of("viewer"), actor.getUserAuthAttributes().get("role"));
    }

    @Test
    void refusesAMissingOrWronglyTypedConverter() {
        // Both failures come from create itself, before any call reaches the server.
        final String missing = assertThrows(IllegalStateException.class, () -> create(ByName.class)).getMessage();
        assertTrue(missing.contains(ActorConverters.class.getName()) && missing.contains("'toGetActorRequest'"), missing);
        final String wrongType = assertThrows(IllegalStateException.class, () -> create(AsText.class)).getMessage();
        assertTrue(wrongType.contains(ActorConverters.class.getName()) && wrongType.contains("'fromGetActorResponse'"), wrongType);
    }

    @Test
    void passesAnErrorStatusToTheCaller() {
        // 99 is not in ActorServer's table, so the server answers NOT_FOUND; the test checks that
        // the exception reaches it unwrapped.
        final StatusRuntimeException e = assertThrows(StatusRuntimeException.class, () -> create(ActorDirectory.class).getActor(99));
        assertEquals(Status.Code.NOT_FOUND, e.getStatus().getCode());
    }
}
