/*
 * Stand-in for the outside logging API that c.a.c binds to: the message formatter. Each "{}" in
 * the format takes the next argument, in order; a "{}" with no argument left stays as it is. A
 * last argument that is a Throwable and that no "{}" took is handed back as the throwable.
 */
package c.a.b;

public final class c_2 {
    private c_2() {
    }

    public static a_2 a(String format, Object[] args) {
        if (format == null) {
            return new a_2(null, null);
        }
        int count = args == null ? 0 : args.length;
        StringBuilder buffer = new StringBuilder(format.length() + 16 * count);
        int used = 0;
        int start = 0;
        int index;
        while (used < count && (index = format.indexOf("{}", start)) != -1) {
            buffer.append(format, start, index).append(String.valueOf(args[used++]));
            start = index + 2;
        }
        buffer.append(format, start, format.length());
        Throwable throwable = null;
        if (used < count && args[count - 1] instanceof Throwable) {
            throwable = (Throwable) args[count - 1];
        }
        return new a_2(buffer.toString(), throwable);
    }
}
