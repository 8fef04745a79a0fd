/*
 * Gives subclasses a no-argument constructor that passes 0 to StubParent.
 */
package app.binder;

import base.StubParent;

public abstract class StubBase extends StubParent {

  protected StubBase() {
    super(0);
  }
}
