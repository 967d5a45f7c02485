package app.reader;

import model.Annotation;

/**
 * Both branches behave the same. The callback receives the annotation only when the captured flag
 * is true, and otherwise nothing happens.
 */
public final class ConditionalCallback implements I8.a_2 {
    public final int $r8$classId;
    public final I8.k $onDelete;
    public final Annotation $this_reader;
    public final boolean $viewModel;

    public ConditionalCallback(boolean z, I8.k valueCallback, Annotation annotation, int i) {
        this.$r8$classId = i;
        this.$viewModel = z;
        this.$onDelete = valueCallback;
        this.$this_reader = annotation;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                if (this.$viewModel) {
                    this.$onDelete.invoke(this.$this_reader);
                }
                return stdlib.C_2.a;
            default:
                if (this.$viewModel) {
                    this.$onDelete.invoke(this.$this_reader);
                }
                return stdlib.C_2.a;
        }
    }
}
