package c.h.a.d;

import java.util.Locale;

/**
 * a takes a Locale; b returns one.
 */
public interface a_2 {

    void a(Locale locale);

    Locale b();
}
