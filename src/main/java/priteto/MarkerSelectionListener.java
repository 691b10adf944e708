/*
 * Single-method callback interface whose method receives the PriteToFragment.
 */
package priteto;

public interface MarkerSelectionListener {
    public void onItemSelected(PriteToFragment fragment);
}
