/*
 * Checks ProtobufActor both as a read-only view over an Actor message and as a builder, using one
 * fixed actor, alice, from newAlice.
 */
package com.vallalor.grpc.context.v1;

import com.vallalor.microservices.common.v1.Actor;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ProtobufActorTest {
   private static ProtobufActor.Builder newAlice() {
      return ProtobufActor.newBuilder().setUserId(7).setUserLuid("u-7").setSiteId(3).setSiteLuid("s-3")
            .setSessionId("sess").setUsername("alice").setUserAuthAttributes(Map.of("role", List.of("admin", "dev")));
   }

   @Test
   void viewsAnActorMessage() {
      final Actor message = newAlice().buildActor();
      final ProtobufActor actor = new ProtobufActor(message);
      assertEquals(List.of(7, "u-7", 3, "s-3", "sess", "alice"), List.of(actor.getUserId(), actor.getUserLuid(),
            actor.getSiteId(), actor.getSiteLuid(), actor.getSessionId(), actor.getUsername()));
      assertEquals(Map.of("role", List.of("admin", "dev")), actor.getUserAuthAttributes());
      // The attribute map the view returns is expected to reject changes.
      assertThrows(UnsupportedOperationException.class, () -> actor.getUserAuthAttributes().put("x", List.of()));
      // The view is expected to keep the very message it wraps rather than a copy.
      assertSame(message, actor.getWireFormat());
   }

   @Test
   void buildsAnActorThatLaterChangesDoNotReach() {
      final ProtobufActor.Builder builder = newAlice();
      // A built actor is expected to take no later changes to its builder, neither a field nor the
      // attribute map, while the builder itself shows them.
      final ProtobufActor built = builder.build();
      builder.setUsername("bob").setUserAuthAttributes(Map.of("team", List.of("ops")));
      assertEquals("alice", built.getUsername());
      assertEquals(Map.of("role", List.of("admin", "dev")), built.getUserAuthAttributes());
      assertEquals(Map.of("team", List.of("ops")), builder.getUserAuthAttributes());
      // buildActor goes straight to the message, and wrapping that message gives the builder's
      // current attributes back.
      assertEquals(builder.getUserAuthAttributes(), new ProtobufActor(builder.buildActor()).getUserAuthAttributes());
   }
}
