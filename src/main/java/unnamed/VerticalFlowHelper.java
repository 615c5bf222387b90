package unnamed;

public class VerticalFlowHelper extends FlowHelper {
    public float bias = 0.5f;


    public VerticalFlowHelper(ConstraintContext widgetContainer) {
        super(widgetContainer, ConstraintContext.Orientation.ALIGN_VERTICALLY);
    }

    @Override
    public void applyConstraints() {
        Object widget;
        WidgetConstraints FYI;

        for (Object item : references) {
            widget = item;
            FYI = context.constraintsFor(widget);
            // Cleared first so vertical constraints from an earlier pass don't mix with the new
            // ones.
            FYI.clearVertical();
            // Each side uses the first set target, top-to-top before top-to-bottom, falling back
            // to the parent.
            if (topToTopTarget != null) {
                FYI.topToTop(topToTopTarget);
            } else if (topToBottomTarget != null) {
                FYI.topToBottom(topToBottomTarget);
            } else {
                FYI.topToTop(ConstraintContext.PARENT);
            }
            if (bottomToTopTarget != null) {
                FYI.bottomToTop(bottomToTopTarget);
            } else if (bottomToBottomTarget != null) {
                FYI.bottomToBottom(bottomToBottomTarget);
            } else {
                FYI.bottomToBottom(ConstraintContext.PARENT);
            }
            // Written only when it differs from 0.5, the field's initial value.
            if (bias != 0.5f) {
                FYI.verticalBias(bias);
            }
        }
    }
}
