/*
 * Describes the terminal selected for use: its id, login, password, video support flag and
 * description. Equality and hashing cover all five fields, and toString masks the password.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectedTerminal {

   @NotNull
   private final String id;
   @NotNull
   private final String login;
   @NotNull
   private final String password;
   /**
    * Kept as a primitive, so it is compared with != rather than through Intrinsics.
    */
   private final boolean isVideoSupported;
   @NotNull
   private final String description;

   @NotNull
   public final String getDescription() {
      return this.description;
   }

   @NotNull
   public final String getId() {
      return this.id;
   }

   @NotNull
   public final String getLogin() {
      return this.login;
   }

   @NotNull
   public final String getPassword() {
      return this.password;
   }

   public final boolean isVideoSupported() {
      return this.isVideoSupported;
   }

   public SelectedTerminal(@NotNull String id, @NotNull String login, @NotNull String password,
                           boolean isVideoSupported, @NotNull String description) {
      // No null checks are made here; the @NotNull annotations only state the contract, and a null
      // value would surface later as a NullPointerException in hashCode.
      super();
      this.id = id;
      this.login = login;
      this.password = password;
      this.isVideoSupported = isVideoSupported;
      this.description = description;
   }

   @Override
   public boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SelectedTerminal)) {
         return false;
      } else {
         SelectedTerminal that = (SelectedTerminal)other;
         // Fields are compared in declaration order, and the first mismatch returns false.
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.login, that.login)) {
            return false;
         } else if (!Intrinsics.areEqual(this.password, that.password)) {
            return false;
         } else if (this.isVideoSupported != that.isVideoSupported) {
            return false;
         } else {
            return Intrinsics.areEqual(this.description, that.description);
         }
      }
   }

   public int hashCode() {
      int result;
      result = this.id.hashCode();
      result = result * 31 + this.login.hashCode();
      result = result * 31 + this.password.hashCode();
      // Boolean.hashCode gives 1231 for true and 1237 for false. Every step multiplies by 31 and
      // wraps on int overflow.
      result = result * 31 + Boolean.hashCode(this.isVideoSupported);
      result = result * 31 + this.description.hashCode();
      return result;
   }

   /**
    * The text masks the password.
    */
   @NotNull
   public String toString() {
      String id = this.id;
      String login = this.login;
      boolean isVideoSupported = this.isVideoSupported;
      String description = this.description;
      return "SelectedTerminal(id=" + id + ", login=" + login + ", password=****, isVideoSupported=" + isVideoSupported + ", description=" + description + ")";
   }
}
