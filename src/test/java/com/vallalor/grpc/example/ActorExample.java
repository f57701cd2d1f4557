/*
 * Runs the whole ProxyClient round trip in one process. main starts ActorServer on a local port,
 * opens a plaintext channel to it, builds an ActorDirectory proxy over the blocking stub and asks
 * for each argument as a user id. ActorConverters supplies the two functions ProxyClient finds by
 * name. ActorServer answers from a fixed table or with NOT_FOUND, and main shuts channel and
 * server down even when a lookup fails.
 */
package com.vallalor.grpc.example;

import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.example.v1.ActorServiceGrpc;
import com.vallalor.grpc.example.v1.GetActorRequest;
import com.vallalor.grpc.example.v1.GetActorResponse;
import com.vallalor.microservices.common.v1.Actor;
import com.vallalor.microservices.context.v1.IActor;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * Prints the actors for the user ids given as arguments, asked of an ActorServer through a ProxyClient proxy.
 */
public class ActorExample {
    // The plain Java interface that callers use instead of the generated stub.
    public interface ActorDirectory {
        @GrpcRemotableMethod
        IActor getActor(int userId);
    }

    // The converter functions for ActorDirectory.getActor, found by name.
    public static class ActorConverters {
        /**
         * Its parameter list must match ActorDirectory.getActor's, here a single int, because the
         * request converter is looked up with the proxy method's parameter types.
         */
        public static GetActorRequest toGetActorRequest(final int userId) {
            return GetActorRequest.newBuilder().setUserId(userId).build();
        }

        /**
         * Its parameter type must be exactly GetActorResponse, as the response converter is looked
         * up by the response object's own class.
         */
        public static ProtobufActor fromGetActorResponse(final GetActorResponse response) {
            return new ProtobufActor(response.getActor());
        }
    }

    // The service, which knows a few actors by user id.
    public static class ActorServer extends ActorServiceGrpc.ActorServiceImplBase {
        /**
         * Map.of gives a fixed, unmodifiable table; each entry is built through ProtobufActor's
         * builder and kept as the Actor message.
         */
        private final Map<Integer, Actor> m_actors = Map.of(
                1, ProtobufActor.newBuilder().setUserId(1).setUsername("alice").setSiteId(10)
                        .setUserAuthAttributes(Map.of("role", List.of("admin", "editor"))).buildActor(),
                2, ProtobufActor.newBuilder().setUserId(2).setUsername("bob").setSiteId(20)
                        .setUserAuthAttributes(Map.of("role", List.of("viewer"))).buildActor());

        // Starts the service on a free port of localhost; Server.getPort() tells which.
        public static Server start() throws IOException {
            return NettyServerBuilder.forAddress(new InetSocketAddress("localhost", 0)).addService(new ActorServer()).build().start();
        }

        @Override
        public void getActor(final GetActorRequest request, final StreamObserver<GetActorResponse> responseObserver) {
            final Actor actor = m_actors.get(request.getUserId());
            // Returning right after onError keeps onNext and onCompleted off a finished call; the
            // blocking stub turns this status into the StatusRuntimeException that main catches.
            if (null == actor) {
                responseObserver.onError(Status.NOT_FOUND.withDescription("no actor with user id " + request.getUserId()).asRuntimeException());
                return;
            }
            // A unary call sends exactly one response and then completes.
            responseObserver.onNext(GetActorResponse.newBuilder().setActor(actor).build());
            responseObserver.onCompleted();
        }
    }

    public static void main(final String[] args) throws Exception {
        final Server server = ActorServer.start();
        final ManagedChannel channel = ManagedChannelBuilder.forAddress("localhost", server.getPort()).usePlaintext().build();
        try {
            final ActorDirectory directory = ProxyClient.create(ActorDirectory.class, ActorConverters.class, ActorServiceGrpc.newBlockingStub(channel));
            for (final String arg : args) {
                try {
                    // A non-numeric argument makes parseInt throw NumberFormatException, which
                    // this catch does not take, so it ends the loop and main after the finally
                    // block has shut everything down.
                    final IActor actor = directory.getActor(Integer.parseInt(arg));
                    System.out.println(actor.getUserId() + " " + actor.getUsername() + " site " + actor.getSiteId() + " " + actor.getUserAuthAttributes());
                } catch (final StatusRuntimeException e) {
                    // With the arguments 2 and 99 the output is bob's line, then "99: NOT_FOUND no
                    // actor with user id 99".
                    System.out.println(arg + ": " + e.getStatus().getCode() + " " + e.getStatus().getDescription());
                }
            }
        } finally {
            channel.shutdownNow();
            server.shutdownNow();
        }
    }
}
