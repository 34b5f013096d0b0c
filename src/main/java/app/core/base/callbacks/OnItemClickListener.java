package app.core.base.callbacks;

/**
 * A list row was tapped; position is its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
