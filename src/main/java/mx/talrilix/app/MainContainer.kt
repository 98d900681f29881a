/*
 * Hosts the main screens after login and swaps between them with a bottom navigation bar. onCreate
 * builds the four fragments, fills MyPagerAdapter's list with them and shows homeFragment in the
 * R.id.viewPager container. onNavigationItemSelected then replaces that container's content with
 * the fragment that matches the tapped item.
 */
package mx.talrilix.app

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import mx.talrilix.app.Fragments.AyudaFragment
import mx.talrilix.app.Fragments.EstadoCuentaFragment
import mx.talrilix.app.Fragments.MainFragment
import mx.talrilix.app.Fragments.SucursalesFragment

class MainContainer : WizzActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    lateinit var manager: FragmentManager

    /**
     * Nullable unlike the other three fragments, but assigned in onCreate before any use, which
     * the later !! calls rely on.
     */
    var homeFragment: Fragment? = null
    lateinit var ayudaFragment: Fragment
    lateinit var estadoCuentaFragment: Fragment
    lateinit var sucursalesFragemtn: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_container)

        if (homeFragment == null) {
            homeFragment = MainFragment()
        }

        ayudaFragment = AyudaFragment()
        estadoCuentaFragment = EstadoCuentaFragment()
        sucursalesFragemtn = SucursalesFragment()

        manager = supportFragmentManager
        val navition = findViewById<BottomNavigationView>(R.id.bottomBar)
        navition.setOnNavigationItemSelectedListener(this)


        val myPagerAdapter = MyPagerAdapter(manager)
        // The list order sets the page positions: 0 home, 1 sucursales, 2 estado de cuenta, 3
        // ayuda.
        myPagerAdapter.arrayList = ArrayList<Fragment>()
        myPagerAdapter.arrayList.add(homeFragment!!)
        myPagerAdapter.arrayList.add(sucursalesFragemtn)
        myPagerAdapter.arrayList.add(estadoCuentaFragment)
        myPagerAdapter.arrayList.add(ayudaFragment)


        val transaction = manager.beginTransaction()
        transaction.replace(R.id.viewPager, homeFragment!!).commit()
    }

    /**
     * Each branch commits a replace on the same transaction, so only one fragment sits in
     * R.id.viewPager at a time. Returning true for every item marks it as selected; an id not
     * listed here commits nothing and the current fragment stays.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val transaction = manager.beginTransaction()

        when (item.itemId) {

            R.id.action_sucursales -> {
                transaction.replace(R.id.viewPager, sucursalesFragemtn).commit()
            }
            R.id.action_home -> {

                Log.d("APP", "SE CREA EL FRAGMENTO ")
                transaction.replace(R.id.viewPager, homeFragment!!).commit()
            }
            R.id.action_estado_cuenta -> {

                transaction.replace(R.id.viewPager, estadoCuentaFragment).commit()
            }
            R.id.action_settings -> {

                transaction.replace(R.id.viewPager, ayudaFragment).commit()
                manager.beginTransaction()
            }

        }

        return true
    }

    /**
     * Serves fragments by index from arrayList; the list must be assigned before getItem or
     * getCount is called, or the lateinit access throws.
     */
    class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        lateinit var arrayList: ArrayList<Fragment>
        override fun getItem(position: Int): Fragment {
            return arrayList.get(position)
        }

        override fun getCount(): Int {
            return arrayList.size
        }
    }

}
