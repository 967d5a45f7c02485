/*
 * Calls one of two button functions in AppearanceSettingsKt with the label, background and content
 * colors, enabled flag, click action and modifier captured at construction. The constructor a
 * caller picks fixes the variant: invoke sends 0 to SecondaryStyledButton and any other value to
 * StyledButton. Both branches pass the same arguments in the same order, so the two paths differ
 * only in which function they reach. The fields are final and invoke changes none of them.
 */
package app.reader;

public final class ButtonLambda implements I8.n_2 {
    // Selects which button composable this restart lambda calls.
    public final int variant;
    public final String label;
    public final long backgroundColor;
    public final long contentColor;
    public final boolean enabled;
    public final I8.a_2 onClick;
    public final j0.r modifier;
    public final int changed;

    /**
     * With enabled and onClick following the two colors, this overload sets variant 0 and so
     * reaches SecondaryStyledButton.
     */
    public ButtonLambda(String label, long backgroundColor, long contentColor, boolean enabled, I8.a_2 onClick,
            j0.r modifier, int changed) {
        this.variant = 0;
        this.label = label;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.enabled = enabled;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
    }

    /**
     * With modifier second and enabled near the end, this overload sets variant 1, which invoke
     * treats like any nonzero value and sends to StyledButton.
     */
    public ButtonLambda(String label, j0.r modifier, long backgroundColor, long contentColor, I8.a_2 onClick,
            boolean enabled, int changed) {
        this.variant = 1;
        this.label = label;
        this.modifier = modifier;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.onClick = onClick;
        this.enabled = enabled;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.variant) {
            case 0:
                {
                    X.m_2 composer = (X.m_2) composerArg;
                    ((Integer) changedArg).getClass();
                    // The stored changed value gets its low bit set before X.d_2.d0, so 4 enters
                    // as 5. The second argument is cast to Integer only as a type check: its value
                    // is never used, and a null throws NullPointerException from getClass.
                    int changedFlags = X.d_2.d0(this.changed | 1);
                    String str = this.label;
                    I8.a_2 action = this.onClick;
                    j0.r modifier = this.modifier;
                    AppearanceSettingsKt.SecondaryStyledButton(changedFlags, this.backgroundColor, this.contentColor, action, composer, modifier, str, this.enabled);
                    return stdlib.C_2.a;
                }
            default:
                {
                    X.m_2 composer = (X.m_2) composerArg;
                    ((Integer) changedArg).getClass();
                    int changedFlags = X.d_2.d0(this.changed | 1);
                    String str = this.label;
                    I8.a_2 action = this.onClick;
                    boolean enabled = this.enabled;
                    j0.r modifier = this.modifier;
                    AppearanceSettingsKt.StyledButton(changedFlags, this.backgroundColor, this.contentColor, action, composer, modifier, str, enabled);
                    return stdlib.C_2.a;
                }
        }
    }
}
