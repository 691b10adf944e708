/*
 * Supplies a ViewPager2 with exactly two fragment pages and builds a new fragment each time the
 * pager asks for a page.
 */
package app.capture3;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class ModePagerAdapter extends FragmentStateAdapter {
    public ModePagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // The count is fixed at two, and any position other than 0 yields the share-link page.
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        // The QR code page first, then the share-link page.
        return position == 0 ? new QrCodeFragment() : new ShareLinkFragment();
    }
}
