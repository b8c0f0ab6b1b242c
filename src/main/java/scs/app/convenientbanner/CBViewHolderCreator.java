/*
 * Factory contract: each createHolder call returns a holder of type Holder.
 */
package scs.app.convenientbanner;

public interface CBViewHolderCreator<Holder> {
	public Holder createHolder();
}
