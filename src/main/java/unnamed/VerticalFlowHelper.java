/*
 * For every referenced widget, replaces its vertical constraints. The top attaches to
 * topToTopTarget, else topToBottomTarget, else the parent's top; the bottom is chosen the same
 * way, falling back to the parent's bottom. A bias is applied only when it differs from the
 * centered 0.5.
 */
package unnamed;

public class VerticalFlowHelper extends FlowHelper {
    /**
     * At exactly 0.5 no verticalBias call is made, so the widget keeps whatever bias clearVertical
     * leaves.
     */
    public float bias = 0.5f;


    public VerticalFlowHelper(ConstraintContext widgetContainer) {
        super(widgetContainer, ConstraintContext.Orientation.ALIGN_VERTICALLY);
    }

    @Override
    public void applyConstraints() {
        WidgetConstraints constraints;

        for (Object widget : references) {
            constraints = context.constraintsFor(widget);
            constraints.clearVertical();
            if (topToTopTarget != null) {
                constraints.topToTop(topToTopTarget);
            } else if (topToBottomTarget != null) {
                constraints.topToBottom(topToBottomTarget);
            } else {
                constraints.topToTop(ConstraintContext.PARENT);
            }
            if (bottomToTopTarget != null) {
                constraints.bottomToTop(bottomToTopTarget);
            } else if (bottomToBottomTarget != null) {
                constraints.bottomToBottom(bottomToBottomTarget);
            } else {
                constraints.bottomToBottom(ConstraintContext.PARENT);
            }
            if (bias != 0.5f) {
                constraints.verticalBias(bias);
            }
        }
    }
}
