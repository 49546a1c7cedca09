/*
 * Main screen after sign-in: a toolbar with a navigation drawer, a ViewPager of five fragment tabs
 * and a floating button that opens Add_medalhas. onCreate wires the views, then attaches two
 * Firebase listeners on the signed-in user's node under /users: one fills the drawer header photo
 * and name, the other watches AlertaChat and turns each new child into a system notification
 * through Alerta before deleting it. Both listeners are kept in fields so onDestroy can detach
 * them. Drawer and options menu items start other activities, with UserDetails.chatWith set first
 * where the target reads it.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class activity_00 extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

        private Context thisContext = this;
        private ViewPager mViewPager;
        private CircleImageView FOTO;
        private TabLayout tabLayout;
        /**
         * Message icon in the drawer header; made visible when an AlertaChat entry arrives and
         * opens Conversas when tapped.
         */
        private ImageView mensage;
        private ImageView buscar;
        private ImageView desempenho;

        /**
         * Root of /users; every listener here hangs off the child keyed by UserDetails.username,
         * so username must be set before this activity is created.
         */
        Firebase referenceMain ;
        Firebase referencePontos;
        ValueEventListener userListener; // removidos em onDestroy
        ChildEventListener alertaListener;
        ArrayList<String> Hashcode = new ArrayList<String>();
        ArrayList<LatLng> gpsLatLong = new ArrayList<LatLng>();
        public  static final int MY_PERMISSIONS_REQUEST_LOCATION =99 ;
        private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE =0 ;
        GPSTracker gps ;
        double latitude;
        double longitude;
        private GoogleMap mMap;
        private RelativeLayout maps1;
        private Button menu1;
public TextView Name;
    /**
         * The {@link android.support.v4.view.PagerAdapter} that will provide
         * fragments for each of the sections. We use a
         * {@link FragmentPagerAdapter} derivative, which will keep every
         * loaded fragment in memory. If this becomes too memory intensive, it
         * may be best to switch to a
         * {@link android.support.v4.app.FragmentStatePagerAdapter}.
         */
        private SectionsPagerAdapter mSectionsPagerAdapter;

    private int[] tabIcons = {
            R.drawable.mensagem,
            R.drawable.nada
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw__menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarnew);
        setSupportActionBar(toolbar);
        // Cleared after setSupportActionBar so the bar shows no title text.
        toolbar.setTitle(null);
     final   DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle both draws the drawer icon and tracks drawer state; syncState aligns the icon
        // with whether the drawer is open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

                    // Create the adapter that will return a fragment for each of the three primary sections
            // of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.containernew);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            tabLayout = (TabLayout) findViewById(R.id.tabsnew);
            // Creates one tab per page and takes each tab's text from getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabnew);
            fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Intent mainIntent = new Intent(activity_00.this, Add_medalhas.class);
                            startActivity(mainIntent);
                    }
            });
        // The header view is inflated by NavigationView, so its children must be looked up through
        // it rather than through the activity's findViewById.
        View headerView = navigationView.getHeaderView(0);
        maps1 = (RelativeLayout)findViewById(R.id.mmaps1);
            FOTO = (CircleImageView) headerView.findViewById(R.id.circleImageViewIni);
            Name = (TextView) headerView.findViewById(R.id.textView23);
            mensage = (ImageView) headerView.findViewById(R.id.imageView32);
        desempenho = (ImageView) findViewById(R.id.imageView72);
        buscar = (ImageView) findViewById(R.id.imageView6);
        // The legacy Firebase client needs the context set before any Firebase reference is
        // created.
        Firebase.setAndroidContext(this);
        referenceMain = new Firebase(UserDetails.Firebase_URL + "/users");
        referencePontos = new Firebase(UserDetails.Firebase_URL + "/Pontos");

        desempenho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PerfilMedalhistas reads the shown profile from chatWith, so pointing it at the
                // signed-in user opens their own profile.
                UserDetails.chatWith =UserDetails.username ;
                Intent mainIntent = new Intent(activity_00.this, PerfilMedalhistas.class);
                startActivity(mainIntent);
            }
        });
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(activity_00.this, Localizar.class);
                startActivity(mainIntent);
            }
        });
        mensage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(activity_00.this, Conversas.class);
                startActivity(mainIntent);
            }
        });

        // Fires once with the current value and again on every change, so the header stays current
        // while the activity lives.
        userListener = referenceMain.child(UserDetails.username).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Assumes both Photo and Nome are present under the user's node.
                String foto = snapshot.child("Photo").getValue().toString();
                UserDetails.Myfoto = foto;
                // The stored value photo marks a user with no picture, so Picasso is skipped and
                // the header keeps the image the layout set.
                if (!foto.equals("photo")){Picasso.get().load(foto).fit().centerInside().into(FOTO);}
                String nome = snapshot.child("Nome").getValue().toString();
                Name.setText(nome);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // Called for each existing child when attached and for each later one, so alerts left
        // while the activity was gone are shown on start.
        alertaListener = referenceMain.child(UserDetails.username).child("AlertaChat").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The child key is kept so the same entry can be deleted after its notification is
                // raised.
                final String phone = dataSnapshot.getKey();
                final String msgr = dataSnapshot.getValue().toString();
                mensage.setVisibility(View.VISIBLE);

                // The notification title is the Nome stored under the signed-in user's own node,
                // read once here.
                referenceMain.child(UserDetails.username).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                      String nome = dataSnapshot.child("Nome").getValue().toString();
                        Alerta(nome, msgr);
                        // Removing the child after notifying makes AlertaChat work as a queue:
                        // each alert is shown once and not again when the listener reattaches.
                        referenceMain.child(UserDetails.username).child("AlertaChat").child(phone).removeValue();
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });



            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }

 /**
  * Runs on every stop, including before a destroy, so startService may be called on services
  * already running; Android then delivers each call to the running instance's onStartCommand.
  */
 protected void onStop(){
     super.onStop();
     Intent i = new Intent(this, AlertaURImensage.class);
     i.putExtra("imsg", "Nova Menssagem");
     startService(i);
     startService(new Intent(this, ServiceFlags.class));
 }
    protected void onPause(){
        super.onPause();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same child paths used in onCreate are rebuilt here; removing from a different path
        // would leave the listeners firing after the activity is gone.
        referenceMain.child(UserDetails.username).removeEventListener(userListener);
        referenceMain.child(UserDetails.username).child("AlertaChat").removeEventListener(alertaListener);
    }
        @Override
        public void onBackPressed() {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Back first closes an open drawer and only leaves the activity when the drawer is
                // already shut.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                } else {
                        super.onBackPressed();
                }
        }

        @Override
        public  boolean onCreateOptionsMenu(Menu menu) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.menu_tabs_main, menu);
                return true;
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();
            if (id == R.id.action_settings) {
                // One fixed username is routed to Admin_public_eventos; every other user goes to
                // Public_eventos.
                if (UserDetails.username.equals("+5500000000000")){
                    Intent mainIntent = new Intent(activity_00.this, Admin_public_eventos.class);
                    startActivity(mainIntent);
                }else {
                    Intent mainIntent = new Intent(activity_00.this, Public_eventos.class);
                    startActivity(mainIntent);
                }
                return true;}
            if (id == R.id.Minimize) {
                // Minimize toggles the map container between visible and gone.
                if (maps1.getVisibility() == View.VISIBLE) {
                    maps1.setVisibility(View.GONE);
                }else {
                    maps1.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Returns true in every case so the tapped item is shown as selected.
         */
        @SuppressWarnings("StatementWithEmptyBody")
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
                // Handle navigation view item clicks here.

                int id = item.getItemId();
                // Items are tested one after another rather than with else, and the drawer is
                // closed afterwards whatever was chosen.
                if (id == R.id.Buscar) {Intent mainIntent = new Intent(activity_00.this, Localizar.class);
                        startActivity(mainIntent);}
                if (id == R.id.Addevento) {Intent mainIntent = new Intent(activity_00.this, Public_eventos.class);
                        startActivity(mainIntent);}
                if (id == R.id.AddMedalha) {
                    UserDetails.chatWith =UserDetails.username +"";
                    Intent mainIntent = new Intent(activity_00.this, PerfilMedalhistas.class);
                    startActivity(mainIntent);}
                if (id == R.id.Editdados) {
                    Intent mainIntent = new Intent(activity_00.this, editar_dados_pessoais.class);
                    startActivity(mainIntent);}
                if (id == R.id.Entrar) {
                    // Entrar ends this activity instead of starting another.
                    finish();}
             	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
        }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments Bundle rather than a field so the system
            // can restore it when it recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_activity_00, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // Reads the number stored by newInstance, so the fragment must be created through
            // newInstance rather than the bare constructor.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 match getCount and the titles in getPageTitle; FragmentPagerAdapter
            // calls getItem only when it has no fragment kept for a position, so a new instance
            // here is not built on each swipe.
            switch (position){
            case 0:
                Contatos tab1 = new Contatos();
                return tab1;
            case 1:
                CorridaRua tab2 = new CorridaRua();
                return tab2;
            case 2:
                Area_do_atleta tab3 = new Area_do_atleta();
                return tab3;
            case 3:
                Resultados tab4 = new Resultados();
                return tab4;
            case 4:
                Resultados_menu2 tab5 = new Resultados_menu2();
                return tab5;
            }
            // Reached only for positions outside the five that getCount reports.
            return null;
        }

        /**
         * Must stay in step with the cases in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles label the tabs set up by setupWithViewPager, in the same order as
            // getItem.
            switch (position) {
                case 0:
                    return "ATLETAS";
                case 1:
                    return "EVENTOS";
                case 2:
                    return "LINHA DO TEMPO";
                case 3:
                    return "MENSAGENS";
                case 4:
                    return "MEUS PEDIDOS";
            }
            return null;
        }
    }

    /**
     * Raises a system notification titled with nome and carrying msg; called from the AlertaChat
     * listener for each new child.
     */
    public void Alerta(String nome, String msg){

        referenceMain.child(UserDetails.username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                String Nomeuser = snapshot.child("Nome").getValue().toString();

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
        // Tapping the notification brings this activity forward; CLEAR_TOP drops any activities
        // above an existing instance of it in the task.
        Intent intent = new Intent(this, activity_00.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel is off, so tapping the notification leaves it in the shade.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))

                .setContentTitle("- "+nome)
                .setContentText("Nova mensagem: " + msg)
                .setAutoCancel(false)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed, so a new alert replaces the one already shown rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());}
}
