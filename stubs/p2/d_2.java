// Stand-in for ExoPlayer's default track selector (p2.d_2) and its parameters builder d_3: selects nothing; keeps the chosen audio and text languages.
package p2;

import android.content.Context;

public class d_2 {
    public d_3 parameters = new d_3();

    public d_2(Context context) {
    }

    /** A builder starting from the current parameters. */
    public d_3 c() {
        d_3 builder = new d_3();
        builder.a = parameters.a;
        builder.b = parameters.b;
        return builder;
    }

    /** Sets the parameters. */
    public void i(d_3 builder) {
        parameters = builder;
    }

    public static final class d_3 {
        /** Preferred audio language. */
        public String a;
        /** Preferred text language. */
        public String b;

        /** Called before the languages are set, result unused; there is no other choice here to clear. */
        public d_3 d() {
            return this;
        }
    }
}
