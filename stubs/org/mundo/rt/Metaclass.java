// Stand-in for the MundoCore middleware (org.mundo.rt), written for this project: only what the
// generated org.talmeto proxies (Do*, Srv*, Meta*) use. No networking: a proxy reaches only the
// object it is bound to in this process.
package org.mundo.rt;

/**
 * Describes how the objects of a class are passivated to a TypedMap and activated from one.
 */
public abstract class Metaclass {

	public abstract String getExternalTypeName();
	public abstract Class getJavaClass();
	public String getFields() { return ""; }
	public abstract Object newInstance() throws InstantiationException;
	public void passivate(Object obj, TypedMap tmap) throws Exception {}
	public void activate(Object obj, TypedMap tmap, TypedMap mm) throws Exception {}

	/**
	 * The metaclass of a class: "Meta" + its simple name, in its package.
	 */
	static Metaclass of(Class<?> c) throws Exception {
		String name = c.getPackage().getName() + ".Meta" + c.getSimpleName();
		return (Metaclass)Class.forName(name).getDeclaredConstructor().newInstance();
	}
}
