/*
 * Immutable holder for a group id, a served user and a list of services; the list is stored and
 * returned as the same reference passed to the constructor.
 */
package app.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ServiceGroup {

   @NotNull
   private final String id;
   @NotNull
   private final String pServedUser;
   @NotNull
   private final List services;

   @NotNull
   public final String getId() {
      return this.id;
   }

   @NotNull
   public final String getPServedUser() {
      return this.pServedUser;
   }

   @NotNull
   public final List getServices() {
      return this.services;
   }

   public ServiceGroup(@NotNull String id, @NotNull String pServedUser, @NotNull List services) {
      super();
      this.id = id;
      this.pServedUser = pServedUser;
      this.services = services;
   }
}
