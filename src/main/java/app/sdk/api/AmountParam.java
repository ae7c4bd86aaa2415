/*
 * A request parameter named "requiredAmountInPaise"; getValue boxes the stored amount, so 500
 * gives Long 500.
 */
package app.sdk.api;

public final class AmountParam extends Param {

  public final long amountInPaise;

  public AmountParam(long amountInPaise) {
    super("requiredAmountInPaise", Long.valueOf(amountInPaise), 0);
    this.amountInPaise = amountInPaise;
  }

  @Override
  public final Object getValue() {
    return Long.valueOf(this.amountInPaise);
  }
}
