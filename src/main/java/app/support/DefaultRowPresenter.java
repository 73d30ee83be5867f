package app.support;

/**
 * Adds no members, so it behaves exactly as androidx.leanback.widget.a_2.
 */
public final class DefaultRowPresenter extends androidx.leanback.widget.a_2 {
}
