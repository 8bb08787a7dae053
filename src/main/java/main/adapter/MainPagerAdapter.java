/*
 * Supplies the home ViewPager with one of three fragments picked by position, while the page count
 * comes from the length of the titles array given to the constructor.
 */
package main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.parking.yobo.ui.main.fragment.MainFragment;
import com.parking.yobo.ui.main.fragment.MainMineFragment;
import com.parking.yobo.ui.main.fragment.MainNearFragment;

import app.base.BaseTabFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * 首页 ViewPager 适配器
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {

    public String[] titles;

    /**
     * Intrinsics throws if either argument is null, before the array is stored.
     */
    public MainPagerAdapter(String[] list, FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.checkParameterIsNotNull(list, "list");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");

        this.titles = list;
    }

    @Override
    public int getCount() {
        // The count follows titles.length, not the three positions getItem knows, so a titles
        // array longer than 3 makes the pager ask for position 3 and getItem throws.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        BaseTabFragment fragment = null;

        // Each call builds a new fragment through its Companion newInstance.
        switch (position) {
            case 0:
                fragment = MainFragment.Companion.newInstance();
                break;
            case 1:
                fragment = MainNearFragment.Companion.newInstance();
                break;
            case 2:
                fragment = MainMineFragment.Companion.newInstance();
                break;
        }
        // Any position other than 0, 1 or 2 leaves fragment null, and throwNpe throws a
        // NullPointerException instead of handing null to the pager.
        if (fragment == null) {
            Intrinsics.throwNpe();
        }

        return fragment;
    }

}
