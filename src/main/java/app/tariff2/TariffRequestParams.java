/*
 * Value holder for one tariff search: origin, destination, optional travel time and a tariff
 * context string, compared and hashed field by field.
 */
package app.tariff2;

import app.push.subscription.TalnolorDateTime;

import de.talnolor.data.Location;

import kotlin.jvm.internal.Intrinsics;

public final class TariffRequestParams {
   public final Location origin;
   public final Location destination;
   public final TalnolorDateTime date;
   /**
    * This is the only non-final field, and it takes part in equals and hashCode, so changing it
    * changes the object's hash.
    */
   public String tariffContext;

   public TariffRequestParams(Location origin, Location destination, TalnolorDateTime date, String tariffContext) {
      this.origin = origin;
      this.destination = destination;
      this.date = date;
      this.tariffContext = tariffContext;
   }

   @Override
   public boolean equals(Object other) {
      // Identity returns true at once. Otherwise the other object must be a TariffRequestParams
      // with all four fields equal, two nulls counting as equal.
      if (this != other) {
         if (other instanceof TariffRequestParams) {
            TariffRequestParams params = (TariffRequestParams)other;
            if (Intrinsics.areEqual(this.origin, params.origin) && Intrinsics.areEqual(this.destination, params.destination) && Intrinsics.areEqual(this.date, params.date) && Intrinsics.areEqual(this.tariffContext, params.tariffContext)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      Location location = this.origin;
      // Each field contributes its hash, or 0 for null, combined as ((o*31 + d)*31 + t)*31 + c.
      // For example, with only tariffContext "x" set the result is 120, the hash of "x".
      int contextHash = 0;
      int hash;
      if (location != null) {
         hash = location.hashCode();
      } else {
         hash = 0;
      }

      int result = hash * 31;
      location = this.destination;
      if (location != null) {
         hash = location.hashCode();
      } else {
         hash = 0;
      }

      result = (result + hash) * 31;
      TalnolorDateTime dateTime = this.date;
      if (dateTime != null) {
         hash = dateTime.hashCode();
      } else {
         hash = 0;
      }

      result = (result + hash) * 31;
      String context = this.tariffContext;
      if (context != null) {
         contextHash = context.hashCode();
      }

      return result + contextHash;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // Fields print in declaration order, with nulls shown as null.
      builder.append("TalnolorTariffRequestParams(origin=");
      builder.append(this.origin);
      builder.append(", destination=");
      builder.append(this.destination);
      builder.append(", date=");
      builder.append(this.date);
      builder.append(", tariffContext=");
      builder.append(this.tariffContext);
      builder.append(")");
      return builder.toString();
   }
}
