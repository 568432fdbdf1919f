/*
 * Carries the fields of a response as a mutable value type: a request id, an error code and
 * message, a customer id, an expiry date and a notification interval kept as strings, and attempt
 * counts and delays for API retries and notify cycles. Every field has a getter and a setter, and
 * equals, hashCode and toString cover all ten fields, so changing a field after an instance is
 * used as a hash key changes its hash. The second constructor fills in zero or null for each
 * parameter that its bit mask selects.
 */
package app.dallavan;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class InitRdResponse {
   private long reqId;
   private String error;
   private String errorMessage;
   private String customerId;
   private String expiryDate;
   private String notificationIntervalTime;
   private int apiRetryAttempts;
   private long apiRetryDelay;
   private int notifyCycleAttempts;
   private long notifyCycleDelay;

   /**
    * Stores each argument as given, with no checks; strings may be null and numbers may be zero or
    * negative.
    */
   public InitRdResponse(long reqId, String error, String errorMessage, String customerId, String expiryDate, String notificationIntervalTime, int apiRetryAttempts, long apiRetryDelay, int notifyCycleAttempts, long notifyCycleDelay) {
      this.reqId = reqId;
      this.error = error;
      this.errorMessage = errorMessage;
      this.customerId = customerId;
      this.expiryDate = expiryDate;
      this.notificationIntervalTime = notificationIntervalTime;
      this.apiRetryAttempts = apiRetryAttempts;
      this.apiRetryDelay = apiRetryDelay;
      this.notifyCycleAttempts = notifyCycleAttempts;
      this.notifyCycleDelay = notifyCycleDelay;
   }

   public final long getReqId() {
      return this.reqId;
   }

   public final void setReqId(long value) {
      this.reqId = value;
   }

   public final long getNotifyCycleDelay() {
      return this.notifyCycleDelay;
   }

   public final String getError() {
      return this.error;
   }

   public final void setError(String value) {
      this.error = value;
   }

   public final String getErrorMessage() {
      return this.errorMessage;
   }

   public final void setErrorMessage(String value) {
      this.errorMessage = value;
   }

   public final String getCustomerId() {
      return this.customerId;
   }

   public final void setCustomerId(String value) {
      this.customerId = value;
   }

   public final String getExpiryDate() {
      return this.expiryDate;
   }

   public final void setExpiryDate(String value) {
      this.expiryDate = value;
   }

   public final String getNotificationIntervalTime() {
      return this.notificationIntervalTime;
   }

   public final void setNotificationIntervalTime(String value) {
      this.notificationIntervalTime = value;
   }

   public final int getApiRetryAttempts() {
      return this.apiRetryAttempts;
   }

   public final void setApiRetryAttempts(int value) {
      this.apiRetryAttempts = value;
   }

   public final long getApiRetryDelay() {
      return this.apiRetryDelay;
   }

   public final void setApiRetryDelay(long value) {
      this.apiRetryDelay = value;
   }

   public final int getNotifyCycleAttempts() {
      return this.notifyCycleAttempts;
   }

   public final void setNotifyCycleAttempts(int value) {
      this.notifyCycleAttempts = value;
   }

   public final void setNotifyCycleDelay(long value) {
      this.notifyCycleDelay = value;
   }

   public String toString() {
      // The label is spelled InitRDResponse and reqID, which differ from the class and field
      // names, so searches of logged output need that spelling; null strings print as null.
      return "InitRDResponse(reqID=" + this.reqId + ", error=" + this.error + ", errorMessage=" + this.errorMessage + ", customerId=" + this.customerId + ", expiryDate=" + this.expiryDate + ", notificationIntervalTime=" + this.notificationIntervalTime + ", apiRetryAttempts=" + this.apiRetryAttempts + ", apiRetryDelay=" + this.apiRetryDelay + ", notifyCycleAttempts=" + this.notifyCycleAttempts + ", notifyCycleDelay=" + this.notifyCycleDelay + ")";
   }

   /**
    * Folds the ten fields in declaration order as total = total * 31 + fieldHash, with each null
    * string counting as 0; the locals result, hash and combined each serve in turn as the running
    * total, and int overflow simply wraps.
    */
   public int hashCode() {
      int result = Long.hashCode(this.reqId);
      String text = this.error;
      int lastHash = 0;
      int hash;
      if (text == null) {
         hash = 0;
      } else {
         hash = text.hashCode();
      }

      // Example: reqId 1 and a null error give (1 * 31 + 0) * 31 = 961 here, and errorMessage's
      // hash is added to that next.
      hash = (result * 31 + hash) * 31;
      text = this.errorMessage;
      if (text == null) {
         result = 0;
      } else {
         result = text.hashCode();
      }

      result = (hash + result) * 31;
      text = this.customerId;
      int combined;
      if (text == null) {
         combined = 0;
      } else {
         combined = text.hashCode();
      }

      combined = (result + combined) * 31;
      text = this.expiryDate;
      if (text == null) {
         result = 0;
      } else {
         result = text.hashCode();
      }

      combined = (combined + result) * 31;
      text = this.notificationIntervalTime;
      // lastHash stays 0 when notificationIntervalTime is null.
      if (text != null) {
         lastHash = text.hashCode();
      }

      // Adds the last string hash, then the four numeric fields, multiplying the total by 31
      // before each addition.
      return ((((combined + lastHash) * 31 + Integer.hashCode(this.apiRetryAttempts)) * 31 + Long.hashCode(this.apiRetryDelay)) * 31 + Integer.hashCode(this.notifyCycleAttempts)) * 31 + Long.hashCode(this.notifyCycleDelay);
   }

   /**
    * Primitives are compared by value and strings through Intrinsics.areEqual. Two instances that are both null
    * in the same string fields can still be equal.
    */
   public boolean equals(Object other) {
      // Checks run in field declaration order and return false at the first mismatch; the
      // instanceof test also rejects null.
      if (this == other) {
         return true;
      } else if (!(other instanceof InitRdResponse)) {
         return false;
      } else {
         InitRdResponse response = (InitRdResponse)other;
         if (this.reqId != response.reqId) {
            return false;
         } else if (!Intrinsics.areEqual(this.error, response.error)) {
            return false;
         } else if (!Intrinsics.areEqual(this.errorMessage, response.errorMessage)) {
            return false;
         } else if (!Intrinsics.areEqual(this.customerId, response.customerId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.expiryDate, response.expiryDate)) {
            return false;
         } else if (!Intrinsics.areEqual(this.notificationIntervalTime, response.notificationIntervalTime)) {
            return false;
         } else if (this.apiRetryAttempts != response.apiRetryAttempts) {
            return false;
         } else if (this.apiRetryDelay != response.apiRetryDelay) {
            return false;
         } else if (this.notifyCycleAttempts != response.notifyCycleAttempts) {
            return false;
         } else {
            return this.notifyCycleDelay == response.notifyCycleDelay;
         }
      }
   }

   // Default-argument constructor: each set bit in mask replaces that parameter with its default.
   public InitRdResponse(long reqId, String error, String errorMessage, String customerId, String expiryDate, String notificationIntervalTime, int apiRetryAttempts, long apiRetryDelay, int notifyCycleAttempts, long notifyCycleDelay, int mask, DefaultConstructorMarker marker) {
      // Example: mask 6 sets bits 2 and 4, so error and errorMessage become null while every other
      // argument passes through unchanged; the marker argument is ignored.
      this((mask & 1) != 0 ? 0L : reqId,
            (mask & 2) != 0 ? null : error,
            (mask & 4) != 0 ? null : errorMessage,
            (mask & 8) != 0 ? null : customerId,
            (mask & 16) != 0 ? null : expiryDate,
            (mask & 32) != 0 ? null : notificationIntervalTime,
            (mask & 64) != 0 ? 0 : apiRetryAttempts,
            (mask & 128) != 0 ? 0L : apiRetryDelay,
            (mask & 256) != 0 ? 0 : notifyCycleAttempts,
            (mask & 512) != 0 ? 0L : notifyCycleDelay);
   }
}
