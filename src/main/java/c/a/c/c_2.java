package c.a.c;

/**
 * Binds the Android logger factory to the logging interface.
 */
public class c_2 implements c.a.d.a_2 {

	/**
	 * The only instance, created when the class loads. The private constructor prevents any
	 * others.
	 */
	private static final c_2 a = new c_2();

	/**
	 * b() reports the factory class's name.
	 */
	private static final String c = b_2.class.getName();

	private final c.a.a_2 d = new b_2();

	/**
	 * Version of the logging interface supported by this binding.
	 */
	public static String b = "1.6.99";

	/**
	 * Accessor for the singleton instance of this class.
	 * 
	 * @return The singleton instance.
	 */
	public static c_2 c() {
		return a;
	}

	@Override
	public c.a.a_2 a() {
		return d;
	}

	@Override
	public String b() {
		return c;
	}

	private c_2 () {
	}

}
