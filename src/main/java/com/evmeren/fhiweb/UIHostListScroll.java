/*
 * Shows saved favorite and recent hosts and LAN-discovered available hosts as one vertical list of
 * clickable rows, keeps the selected row in step with a detail view, and persists favorites and
 * recent hosts in a private binary file named HOSTS. Host rows get ids 0, 1, 2 and so on, running
 * through favorites, then recent, then available, and row lookups turn an id back into a list
 * index by subtracting the earlier list sizes. Adding or deleting follows a cycle: change a list,
 * call refreshRecentAndFavoriteHostList to write the file and reload favorites and recent from it,
 * then call populateView to rebuild the rows and selectHost to highlight one. When no file exists
 * yet, the first write seeds favorites from an XML raw resource, and user and password are
 * encrypted per record before they are written. initialize must run before any method that touches
 * the row container.
 */
package com.evmeren.fhiweb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*

Scrolling view containing the lists of hosts.  There are three lists of hosts available:
favorites (which are static), Recently used and available (dynamically discovered on the
LAN).

 */

public class UIHostListScroll extends ScrollView {
    /**
     * Written as the first int of the HOSTS file; readStoredData loads nothing when the stored
     * value differs.
     */
    public static final int HOST_FILE_FORMAT_ID = 1;
    /**
     * Holds both section header rows and host rows, so child indexes count headers while row ids
     * do not. It is created in initialize, so initialize must run before populateView, clearView
     * or selectHost.
     */
    LinearLayout m_Layout;
    /**
     * The highlighted host row, or null when nothing is selected; its id picks the host that
     * SetCredentials, SaveOptions, deleteHost, Add2Recent and Add2Favorites act on.
     */
    TextView curView = null;
    UIHostDetail m_HostDetailView;
    Context m_Context;
    /**
     * Each list holds the hosts of one section in display order; favorites and recent are written
     * to the HOSTS file, while the available list is rebuilt only from discovery results in
     * refreshAvailableHostList.
     */
    private ArrayList<HostData> m_FavoriteList;
    private ArrayList<HostData> m_RecentList;
    private ArrayList<HostData> m_AvailableList;
    /**
     * Supplies discovered hosts, latency and name lookups, and runs a discovery thread that
     * terminate stops.
     */
    HostDiscoverer m_HostDiscoverer;

    /**
     * Appended to a host's display name to form the key material passed to CredStore;
     * readStoredData rebuilds the same key material from the display name it reads back.
     */
    private static final String CredBaseSeed = new String ("CRED_BASE_SEED_PLACEHOLDER");


    /**
     * Starts with three empty lists and a discoverer bound to the same context; no views exist
     * until initialize is called.
     */
    public UIHostListScroll(Context context) {
        super(context);
        m_Context = context;
        m_FavoriteList = new ArrayList<HostData>();
        m_RecentList = new ArrayList<HostData>();
        m_AvailableList = new ArrayList<HostData>();

        m_FavoriteList.clear();
        m_RecentList.clear();
        m_AvailableList.clear();

        m_HostDiscoverer = new HostDiscoverer( m_Context );
    }

    /**
     * Builds the vertical row container and makes it the single child of this scroll view;
     * ScrollView accepts only one direct child, so this is called once.
     */
    public void initialize() {
        m_Layout = new LinearLayout(m_Context);
        m_Layout.setOrientation(LinearLayout.VERTICAL);
        addView(m_Layout);
        setBackgroundColor( Color.DKGRAY );
    }
    /**
     * Stops only the discoverer's thread; the lists and rows stay as they are.
     */
    public void terminate() {
        m_HostDiscoverer.endDiscoverThread();
    }

    public void setHostDetailView( UIHostDetail detailView ) {
        m_HostDetailView = detailView;
    }

    /**
     * Removes all rows and empties all three lists without writing the file, so the persisted
     * favorites and recent hosts are still there for the next readStoredData.
     */
    public void release() {
        clearView();

        //  just ensure this isn't leaking
        m_FavoriteList.clear();
        m_RecentList.clear();
        m_AvailableList.clear();
    }

    // Used to add and select a host.
    // Host types: 1 = favorite, 2 = recent, 3 = available.  Platforms: 1 = Windows, 2 = other.
    public void addHost( HostData hostData, boolean select ) {
        // Index among the layout's children, headers included, where the new row will sit after
        // populateView; it is computed from the list sizes before the host is added.
        int selection = 0;

        // For favorites and recent hosts, an entry created with an IP takes latency, host name and
        // platform from a discovered host at that address; if none is known, a verification packet
        // is sent and latency becomes -1. An entry created from a URL instead asks the discoverer
        // to resolve the URL.
        if( hostData.m_hostType == 1 ) {
            if( hostData.m_createdWithIp ) {
                long ip = HostDiscoverer.ip_address_to_ulong( hostData.m_ip );
                HostDiscoverer.host_entry_t he = m_HostDiscoverer.find_host_by_address( ip );

                if( he != null ) {
                    hostData.m_latency = he.latency;
                    hostData.m_displayName = new String( he.host_name );
                    hostData.m_platform = 1;

                    if( !he.is_windows_host ) {
                        hostData.m_platform = 2;
                    }
                } else {
                    m_HostDiscoverer.send_verification_packet( ip );
                    hostData.m_latency = -1;
                }
            } else {
                m_HostDiscoverer.IPFromURL( hostData.m_url );
            }
            // The favorites header is child 0, so with two favorites already listed the new one
            // becomes child 2+1 = 3.
            selection = m_FavoriteList.size() + 1;
            m_FavoriteList.add(hostData);
        } else if( hostData.m_hostType == 2 ) {
            if( hostData.m_createdWithIp ) {
                long ip = HostDiscoverer.ip_address_to_ulong( hostData.m_ip );
                HostDiscoverer.host_entry_t he = m_HostDiscoverer.find_host_by_address( ip );

                if( he != null ) {
                    hostData.m_latency = he.latency;
                    hostData.m_displayName = new String( he.host_name );
                    hostData.m_platform = 1;

                    if( !he.is_windows_host ) {
                        hostData.m_platform = 2;
                    }

                } else {
                    m_HostDiscoverer.send_verification_packet( ip );
                    hostData.m_latency = -1;
                }
            } else {

                m_HostDiscoverer.IPFromURL( hostData.m_url );
            }

            // Example: with 2 favorites and 3 recent hosts the children are header, 2 favorites,
            // header, 3 recent, so the new recent row is child 2+1+3+1 = 7; with no favorites it
            // is 0+1+3+1-1 = 4.
            selection = m_FavoriteList.size() + 1 + m_RecentList.size() + 1;
            // No favorites header when the favorites list is empty
            if( m_FavoriteList.size() == 0 ) {
                --selection;
            }
            m_RecentList.add(hostData);
        } else if( hostData.m_hostType == 3 ) {
            // Available hosts are not resolved here; latency is reset, and the row goes after both
            // earlier sections, each of which has a header only when non-empty.
            hostData.m_latency = -1;
            selection = m_FavoriteList.size() + 1 + m_RecentList.size() + 1 + m_AvailableList.size() + 1;
            // No header for an empty favorites or recent section
            if( m_FavoriteList.size() == 0 ) {
                --selection;
            }
            if( m_RecentList.size() == 0 ) {
                --selection;
            }
            m_AvailableList.add(hostData);
        }

        // Selecting rebuilds everything: the file is written and favorites and recent are reloaded
        // in the same order, which calls this method again with select false, then the rows are
        // recreated and the computed child is highlighted.
        if( select ) {
            refreshRecentAndFavoriteHostList();
            populateView();
            selectHost( m_Layout.getChildAt(selection) );
        }

    }

    /**
     * Removes the selected host only when its row id falls in the favorites range; with any other
     * selection, or none, the lists are just written, reloaded and redrawn.
     */
    public void deleteHost() {

        if( curView != null ) {
            int viewId = curView.getId();

            if( viewId < m_FavoriteList.size() ) {
                m_FavoriteList.remove( viewId );
            }
        }

        refreshRecentAndFavoriteHostList();
        populateView();
    }

    /**
     * Matches by URL when the stored entry has a non-empty URL, otherwise by IP string; a host
     * type other than 1, 2 or 3 always returns false.
     */
    public boolean IsHostInList( int hostType, String url, String ip ) {
        ArrayList<HostData> list = null;

        if( hostType == 1 ) {
            list = m_FavoriteList;
        } else if( hostType == 2 ) {
            list = m_RecentList;
        } else if( hostType == 3 ) {
            list = m_AvailableList;
        }

        if( list != null ) {
            for( int i = 0; i < list.size(); i++ ) {
                HostData data = list.get(i);

                if( !data.m_url.isEmpty() ) {
                    if( url.equals( data.m_url ) ) {
                        return true;
                    }
                } else if( ip.equals( data.m_ip ) ) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Finds the selected host by walking the row id down through the three list sizes, so viewId
     * ends as the index within the list that holds it. Example: with 2 favorites and 3 recent, id
     * 6 gives 6-2 = 4, then 4-3 = 1, the second available host.
     */
    public void SetCredentials( String user, String password ) {
        if( curView != null ) {
            int viewId = curView.getId();
            HostData data = null;

            if( viewId < m_FavoriteList.size() ) {
                data = m_FavoriteList.get( viewId );
            } else {
                viewId -= m_FavoriteList.size();
                if( viewId < m_RecentList.size() ) {
                    data = m_RecentList.get( viewId );
                } else {
                    viewId -= m_RecentList.size();
                    if( viewId < m_AvailableList.size() ) {
                        data = m_AvailableList.get( viewId );
                    }
                }
            }

            // Only favorites and recent hosts are written by writeStoredData, so credentials set
            // on an available host stay in memory only.
            if( data != null ) {
                data.m_userName = user;
                data.m_password = password;

                // The same object is put back at its index in the list chosen by its host type.
                if( data.m_hostType == 1 ) {
                    m_FavoriteList.set( viewId, data );
                } else if( data.m_hostType == 2 ) {
                    m_RecentList.set( viewId, data );
                } else if( data.m_hostType == 3 ) {
                    m_AvailableList.set( viewId, data );
                }

                writeStoredData();

                m_HostDetailView.showHostData(data);
            }
        }
    }

    /**
     * Copies the selected favorite or available host into the recent list; a selection in the
     * recent range leaves data null and nothing happens, as it does for a host already in recent.
     */
    public void Add2Recent() {
        if( curView != null ) {
            int viewId = curView.getId();
            HostData data = null;

            if( viewId < m_FavoriteList.size() ) {
                data = m_FavoriteList.get( viewId );
            } else {
                viewId -= m_FavoriteList.size();
                if( viewId >= m_RecentList.size() ) {
                    viewId -= m_RecentList.size();
                    data = m_AvailableList.get( viewId );
                }
            }

            if( data != null && !IsHostInList( 2, data.m_url, data.m_ip ) ) {
                // Same child-index rule as addHost uses for a new recent row: the favorites rows,
                // the recent rows and a header for each non-empty section come before it.
                int selection = m_FavoriteList.size() + 1 + m_RecentList.size() + 1;
                // No favorites header when the favorites list is empty
                if( m_FavoriteList.size() == 0 ) {
                    --selection;
                }

                // A new HostData of type 2; the IP is carried over only for hosts created with an
                // IP, so URL hosts keep resolving through their URL.
                HostData hostData = new HostData();
                hostData.setData(data.m_url, (data.m_createdWithIp ? data.m_ip : new String("")),
                        data.m_displayName, data.m_application, data.m_commandLineOptions, data.m_platform, data.m_autoZoom,
                        data.m_port, data.m_imageCompression, data.m_latency, 2,
                        data.m_userName, data.m_password );

                m_RecentList.add(hostData);
                refreshRecentAndFavoriteHostList();
                populateView();
                selectHost(m_Layout.getChildAt(selection));
            }
        }
    }

    /**
     * Copies the selected recent or available host into favorites. The row id is reduced by the
     * favorites count first, so the selection is expected to lie past the favorites range.
     */
    public void Add2Favorites() {
        if( curView != null ) {
            int viewId = curView.getId();
            HostData data = null;

            viewId -= m_FavoriteList.size();

            if( viewId < m_RecentList.size() ) {
                data = m_RecentList.get( viewId );
            } else {
                viewId -= m_RecentList.size();
                data = m_AvailableList.get( viewId );
            }

            if( !IsHostInList( 1, data.m_url, data.m_ip ) ) {
                // The favorites header is child 0 once the list is non-empty, so the new last
                // favorite is child size+1; with no favorites yet it is child 1.
                int selection = m_FavoriteList.size() + 1;

                HostData hostData = new HostData();
                hostData.setData(data.m_url, (data.m_createdWithIp ? data.m_ip : new String("")),
                        data.m_displayName, data.m_application, data.m_commandLineOptions, data.m_platform, data.m_autoZoom,
                        data.m_port, data.m_imageCompression, data.m_latency, 1,
                        data.m_userName, data.m_password );

                m_FavoriteList.add(hostData);
                refreshRecentAndFavoriteHostList();
                populateView();
                selectHost( m_Layout.getChildAt(selection) );
            }
        }
    }

    /**
     * Applies connection options to a selected favorite or recent host and rewrites the file; a
     * selected available host is left unchanged.
     */
    public void SaveOptions( String port, String app, String commandline, boolean imageCompression,
                             boolean autoZoom) {
        if( curView != null ) {
            int viewId = curView.getId();
            HostData data = null;

            if( viewId < m_FavoriteList.size() ) {
                data = m_FavoriteList.get( viewId );
            } else {
                viewId -= m_FavoriteList.size();
                if( viewId < m_RecentList.size() ) {
                    data = m_RecentList.get( viewId );
                }
            }

            if( data != null ) {
                // An empty port field falls back to the default port; any other text goes through
                // Integer.parseInt, which throws NumberFormatException on non-digits.
                if( !port.isEmpty() ) {
                    data.m_port = Integer.parseInt( port );
                } else {
                    data.m_port = UIHostConnecter.GG_PORT;
                }

                data.m_application = app;
                data.m_commandLineOptions = commandline;
                data.m_imageCompression = imageCompression;
                data.m_autoZoom = autoZoom;

                //  Now need to re-write the data file.
                if( data.m_hostType == 1 ) {
                    m_FavoriteList.set( viewId, data );
                } else if( data.m_hostType == 2  ) {
                    m_RecentList.set( viewId, data );
                }

                writeStoredData();
            }
        }
    }

    /**
     * Drops the rows and the selection together, since curView would otherwise point at a removed
     * row.
     */
    public void clearView() {
        m_Layout.removeAllViews();
        curView = null;
    }

    /**
     * The write must come first: the two lists are emptied next, and readStoredData rebuilds them
     * only from the file. The available list is not touched.
     */
    public void refreshRecentAndFavoriteHostList() {
        //  Resets the lists
        writeStoredData();

        m_FavoriteList.clear();
        m_RecentList.clear();

        readStoredData();
    }
 
    /**
     * Only starts a new scan; its results appear after refreshAvailableHostList and populateView.
     */
    public void rescanAvailableHosts() {
        m_HostDiscoverer.initiate_rescan();
    }

    /**
     * Rebuilds the available list from the discoverer's current results, skipping any host already
     * in favorites or recent, matched by host name as URL or by IP string.
     */
    public void refreshAvailableHostList() {
        m_AvailableList.clear();

        // The first call, with no array, returns how many hosts are known; the second fills an
        // array of that size. A count of zero leaves the available list empty.
        int count = m_HostDiscoverer.get_host_list( null, 0 );

        if( count != 0 ) {
            HostDiscoverer.host_entry_t list[] = new HostDiscoverer.host_entry_t[count];

            m_HostDiscoverer.get_host_list( list, count );

            for( int i = 0; i < count; i++ ) {
                if( !IsHostInList( 1, list[i].host_name, list[i].ip_address_string ) &&
                    !IsHostInList( 2, list[i].host_name, list[i].ip_address_string ) ) {
                    HostData data = new HostData();
                    int platform = 1;

                    if( !list[i].is_windows_host ) {
                        platform = 2;
                    }

                    // Discovered hosts carry no URL, application, command line or credentials, and
                    // get auto zoom and compression on with the default port.
                    data.setData(null, list[i].ip_address_string, list[i].host_name, null, null, platform, true,
                            UIHostConnecter.GG_PORT, true, list[i].latency, 3, null, null);
                    m_AvailableList.add(data);
                }
            }
        }
    }

    /**
     * Restores the previous row's stripe before highlighting the new one. populateView starts at
     * light gray and flips per host row as ids count up, so even ids are light gray and odd ids
     * white.
     */
    public void selectHost ( View view ) {
        if( curView != null ) {
            int viewId = curView.getId();
            if( (viewId % 2) == 0 ) {
                curView.setBackgroundColor( Color.LTGRAY );
            } else {
                curView.setBackgroundColor( Color.WHITE );
            }

            curView.setTextColor( Color.BLACK );
        }

        curView = (TextView) view;
        curView.setBackgroundColor( Color.BLUE );
        curView.setTextColor( Color.WHITE );

        // Maps the id back to a list index as SetCredentials does; any id beyond favorites and
        // recent is read from the available list.
        HostData data;
        int viewId = curView.getId();

        if( viewId < m_FavoriteList.size() ) {
            data = m_FavoriteList.get( viewId );
        } else {
            viewId -= m_FavoriteList.size();
            if( viewId < m_RecentList.size() ) {
                data = m_RecentList.get( viewId );
            } else {
                viewId -= m_RecentList.size();
                data = m_AvailableList.get( viewId );
            }
        }

        // A host known only by URL gets its IP looked up now and stored in the entry, so the
        // detail view can show it.
        if( data.m_ip.isEmpty() ) {
            data.m_ip = m_HostDiscoverer.get_ip_from_url( data.m_url );
        }

        m_HostDetailView.showHostData(data);
    }

    /**
     * Recreates every row from the three lists. A section's header is added only when its list is
     * non-empty and takes no id; host rows get ids from 0 upward across all sections, and the
     * stripe color carries on across sections instead of restarting.
     */
    public void populateView() {
        clearView();
        int color = Color.LTGRAY;
        int id = 0;

        if( !m_FavoriteList.isEmpty() ) {
            // Add a label
            TextView fav = new TextView(m_Context);
            fav.setText("Favorites");

            fav.setTextColor(Color.WHITE);
            fav.setBackgroundColor(Color.DKGRAY);
            fav.setTypeface(Typeface.DEFAULT_BOLD);
            fav.setPadding( 10, 0, 0, 0 );
            m_Layout.addView(fav);

            for (int i = 0; i < m_FavoriteList.size(); i++) {
                HostData data = m_FavoriteList.get( i );
                fav = new TextView(m_Context);
                fav.setText( data.m_displayName );

                fav.setTextColor(Color.BLACK);
                fav.setBackgroundColor(color);

                if (color == Color.LTGRAY) {
                    color = Color.WHITE;
                } else {
                    color = Color.LTGRAY;
                }

                fav.setTypeface(Typeface.DEFAULT);
                fav.setClickable(true);
                // TextView.setHeight takes pixels, so the row height does not scale with screen
                // density.
                fav.setHeight( 45 );
                fav.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                fav.setPadding( 10, 0, 0, 0 );
                // selectHost and the editing methods find the host again through this id, so ids
                // must follow the same order as the lists.
                fav.setId(id++);
                fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectHost(view);
                    }
                });
                m_Layout.addView(fav);
            }
        }

        if( !m_RecentList.isEmpty() ) {
            // Add a label
            TextView rec = new TextView(m_Context);
            rec.setText("Recent");

            rec.setTextColor(Color.WHITE);
            rec.setBackgroundColor(Color.DKGRAY);
            rec.setTypeface(Typeface.DEFAULT_BOLD);
            rec.setPadding( 10, 0, 0, 0 );
            m_Layout.addView(rec);

            for (int i = 0; i < m_RecentList.size(); i++) {
                HostData data = m_RecentList.get( i );
                rec = new TextView(m_Context);
                rec.setText( data.m_displayName );

                rec.setTextColor(Color.BLACK);
                rec.setBackgroundColor(color);

                if (color == Color.LTGRAY) {
                    color = Color.WHITE;
                } else {
                    color = Color.LTGRAY;
                }

                rec.setTypeface(Typeface.DEFAULT);
                rec.setClickable(true);
                rec.setHeight( 45 );
                rec.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                rec.setPadding( 10, 0, 0, 0 );
                rec.setId(id++);
                rec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectHost(view);
                    }
                });
                m_Layout.addView(rec);
            }
        }

        if( !m_AvailableList.isEmpty() ) {
            // Add a label
            TextView avail = new TextView(m_Context);
            avail.setText("Available");

            avail.setTextColor(Color.WHITE);
            avail.setBackgroundColor(Color.DKGRAY);
            avail.setTypeface(Typeface.DEFAULT_BOLD);
            avail.setPadding( 10, 0, 0, 0 );
            m_Layout.addView(avail);

            for (int i = 0; i < m_AvailableList.size(); i++) {
                HostData data = m_AvailableList.get( i );
                avail = new TextView(m_Context);
                avail.setText( data.m_displayName );

                avail.setTextColor(Color.BLACK);
                avail.setBackgroundColor(color);

                if (color == Color.LTGRAY) {
                    color = Color.WHITE;
                } else {
                    color = Color.LTGRAY;
                }

                avail.setTypeface(Typeface.DEFAULT);
                avail.setClickable(true);
                avail.setHeight( 45 );
                avail.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                avail.setPadding( 10, 0, 0, 0 );
                avail.setId(id++);
                avail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectHost(view);
                    }
                });
                m_Layout.addView(avail);
            }
        }
    }

    /**
     * SAX handler that turns the initial_hosts XML resource into favorite HostData entries. The
     * text inside each child element of a host element is stored into the entry being built,
     * chosen by that element's local name.
     */
    private class PreLoadedHostsXMLHandler extends DefaultHandler {
        private ArrayList<HostData> m_HostList;
        /**
         * The entry being filled between a host start tag and its end tag; null otherwise.
         */
        HostData m_CurData;
        /**
         * Local name of the element whose text is expected; cleared at every end tag, so
         * whitespace between elements is ignored.
         */
        String m_StringCurElement;


        PreLoadedHostsXMLHandler() {
            super();
            m_HostList = new ArrayList<HostData>();
            m_HostList.clear();
            m_CurData = null;
            m_StringCurElement = new String ("");
        }

        public ArrayList<HostData> getPreloadedHostList() {
            return m_HostList;
        }

        /**
         * Every element name is remembered; a host element also starts a new entry whose fields
         * default to empty strings, the default port, auto zoom and compression on, latency -1 and
         * the favorite type.
         */
        public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException {
            m_StringCurElement = new String(localName);

            if( localName.equals( "host" ) ) {
                m_CurData = new HostData();
                m_CurData.m_url = new String("");
                m_CurData.m_ip = new String("");
                m_CurData.m_displayName = new String("");
                m_CurData.m_application = new String("");
                m_CurData.m_commandLineOptions = new String("");
                m_CurData.m_userName = new String("");
                m_CurData.m_password = new String("");
                m_CurData.m_platform = 0;
                m_CurData.m_autoZoom = true;
                m_CurData.m_port = UIHostConnecter.GG_PORT;
                m_CurData.m_imageCompression = true;
                m_CurData.m_latency = -1;
                m_CurData.m_hostType = 1;
                m_CurData.m_createdWithIp = false;
            }
        }

        /**
         * Closing a host hands the finished entry to the list; closing any element clears the
         * current name.
         */
        public void endElement( String uri, String localName, String qName ) throws SAXException {
            m_StringCurElement = new String("");
            if( localName.equals( "host") ) {
                m_HostList.add( m_CurData );
                m_CurData = null;
            }
        }
        /**
         * The url element sets the display name unconditionally, whereas ip fills it only while it
         * is empty, so a URL wins over an IP whatever their order. The boolean elements accept
         * "true" in any letter case; any other text means false.
         */
        public void characters( char[] ch, int start, int length) throws SAXException {
            if( !m_StringCurElement.isEmpty() ) {
                if( m_StringCurElement.equals( "url" ) ) {
                    m_CurData.m_url = new String(ch, start, length);
                    m_CurData.m_displayName = m_CurData.m_url;
                } else if( m_StringCurElement.equals( "ip" ) ) {
                    m_CurData.m_ip = new String(ch, start, length);
                    if( m_CurData.m_displayName.isEmpty() ) {
                        m_CurData.m_displayName = m_CurData.m_ip;
                    }
                    m_CurData.m_createdWithIp = true;
                } else if( m_StringCurElement.equals( "application" ) ) {
                    m_CurData.m_application = new String(ch, start, length);
                } else if( m_StringCurElement.equals( "commandline" ) ) {
                    m_CurData.m_commandLineOptions = new String(ch, start, length);
                } else if( m_StringCurElement.equals( "user" ) ) {
                    m_CurData.m_userName = new String(ch, start, length);
                } else if( m_StringCurElement.equals( "password" ) ) {
                    m_CurData.m_password = new String(ch, start, length);
                } else if( m_StringCurElement.equals( "port" ) ) {
                    // An empty port text keeps the default port.
                    String portStr = new String(ch, start, length);
                    if( !portStr.isEmpty() ) {
                        m_CurData.m_port = Integer.parseInt(portStr);
                    }
                } else if( m_StringCurElement.equals( "auto_zoom" ) ) {
                    String auto_zoom = new String(ch, start, length);
                    if( auto_zoom.compareToIgnoreCase("true") == 0 ) {
                        m_CurData.m_autoZoom = true;
                    } else {
                        m_CurData.m_autoZoom = false;
                    }
                } else if( m_StringCurElement.equals( "compression") ) {
                    String compress = new String(ch, start, length);
                    if( compress.compareToIgnoreCase("true") == 0 ) {
                        m_CurData.m_imageCompression = true;
                    } else {
                        m_CurData.m_imageCompression = false;
                    }
                }
            }
        }
    };

    // File format: format identifier, favorite count and records, recent count and records
    public void writeStoredData() {
        // Check to see if we've been run before, if not, pre-load
        // with stored hosts
        boolean preLoad = false;
        // Opens the HOSTS file only to learn whether this is the first write; a missing file means
        // the XML seed hosts are written ahead of the current favorites.
        FileInputStream fis;
        int ii;
        try {
            fis = m_Context.openFileInput("HOSTS");
            fis.close();
        } catch (FileNotFoundException e) {
            // Treat as normal -- we just do pre-load operation
            preLoad = true;
        } catch (IOException e) {
        }

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing contents, so each call writes the whole file
            // again from the lists.
            fos = m_Context.openFileOutput("HOSTS", Context.MODE_PRIVATE);
            DataOutputStream dos = new DataOutputStream(fos);
            ArrayList<HostData> preLoadHosts = null;
            int preLoadHostsCount = 0;

            // File format identifier
            dos.writeInt( HOST_FILE_FORMAT_ID );

            if (preLoad) {
                try {
                    // Parser errors and a missing resource are caught here, leaving preLoadHosts
                    // null and the count 0, so only the in-memory favorites are written.
                    InputStream is = m_Context.getResources().openRawResource(R.raw.initial_hosts);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    // The handler reads localName, which a parser fills only when namespace aware.
                    spf.setNamespaceAware(true);
                    try {
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        InputSource xmlIs = new InputSource();
                        xmlIs.setByteStream(is);
                        PreLoadedHostsXMLHandler handler = new PreLoadedHostsXMLHandler();
                        xr.setContentHandler(handler);
                        xr.parse(xmlIs);
                        preLoadHosts = handler.getPreloadedHostList();
                        preLoadHostsCount = preLoadHosts.size();
                    } catch (ParserConfigurationException e) {
                    } catch (SAXException e) {}
                    is.close();
                } catch (Resources.NotFoundException e) {
                }
            }

            // Total favorite count, including pre-loaded hosts
            dos.writeInt(m_FavoriteList.size() + preLoadHostsCount);

            //  now start writing out favorites
            if (preLoadHosts != null && !preLoadHosts.isEmpty()) {
                // Each record holds, in order: URL, IP (empty unless created with an IP), display
                // name, application, command line, encrypted user, encrypted password, then
                // platform, auto zoom, port, compression, latency and host type. readStoredData
                // reads the same fields in the same order, so both must change together.
                for ( ii = 0; ii < preLoadHosts.size(); ii++) {
                    HostData data = preLoadHosts.get(ii);
                    // Every string field written here must be non-null, since
                    // DataOutputStream.writeUTF throws NullPointerException on null.
                    dos.writeUTF(data.m_url);

                    if (!data.m_createdWithIp) {
                        dos.writeUTF(new String (""));
                    } else {
                        dos.writeUTF(data.m_ip);
                    }

                    dos.writeUTF(data.m_displayName);
                    dos.writeUTF(data.m_application);
                    dos.writeUTF(data.m_commandLineOptions);

                    // Encrypt user and password with a seed built from the display name
                    String credBase = new String( data.m_displayName + CredBaseSeed );
                    String user = data.m_userName;
                    String password = data.m_password;

                    // If encryption throws, the trace is printed and the value is written as it
                    // was, which keeps the record layout intact.
                    try {
                        if( user != null ) {
                            user = CredStore.encrypt( credBase, user );
                        }
                        if( password != null ) {
                            password = CredStore.encrypt( credBase, password );
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }

                    dos.writeUTF(user);
                    dos.writeUTF(password);
                    dos.writeInt(data.m_platform);
                    dos.writeBoolean(data.m_autoZoom);
                    dos.writeInt(data.m_port);
                    dos.writeBoolean(data.m_imageCompression);
                    // Latency is stored too, though addHost replaces it on reload for hosts
                    // created with an IP.
                    dos.writeInt(data.m_latency);
                    dos.writeInt(data.m_hostType);
                }
            }

            // Favorites follow the seed hosts, so when both are present the seeds come first in
            // the reloaded list.
            if( !m_FavoriteList.isEmpty() ) {
                for (ii = 0; ii < m_FavoriteList.size(); ii++) {
                    HostData data = m_FavoriteList.get(ii);
                    dos.writeUTF(data.m_url);

                    if (!data.m_createdWithIp) {
                        dos.writeUTF(new String (""));
                    } else {
                        dos.writeUTF(data.m_ip);
                    }

                    dos.writeUTF(data.m_displayName);
                    dos.writeUTF(data.m_application);
                    dos.writeUTF(data.m_commandLineOptions);

                    // Encrypt user and password with a seed built from the display name
                    String credBase = new String( data.m_displayName + CredBaseSeed );
                    String user = data.m_userName;
                    String password = data.m_password;

                    try {
                        if( user != null ) {
                            user = CredStore.encrypt( credBase, user );
                        }
                        if( password != null ) {
                            password = CredStore.encrypt( credBase, password );
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }

                    dos.writeUTF(user);
                    dos.writeUTF(password);
                    dos.writeInt(data.m_platform);
                    dos.writeBoolean(data.m_autoZoom);
                    dos.writeInt(data.m_port);
                    dos.writeBoolean(data.m_imageCompression);
                    dos.writeInt(data.m_latency);
                    dos.writeInt(data.m_hostType);

                }
            }

            // The recent section has its own count, then records in the same layout.
            dos.writeInt(m_RecentList.size());
            if( !m_RecentList.isEmpty() ) {
                for (ii = 0; ii < m_RecentList.size(); ii++) {
                    HostData data = m_RecentList.get(ii);
                    dos.writeUTF(data.m_url);

                    if (!data.m_createdWithIp) {
                        dos.writeUTF(new String (""));
                    } else {
                        dos.writeUTF(data.m_ip);
                    }

                    dos.writeUTF(data.m_displayName);
                    dos.writeUTF(data.m_application);
                    dos.writeUTF(data.m_commandLineOptions);

                    // Encrypt user and password with a seed built from the display name
                    String credBase = new String( data.m_displayName + CredBaseSeed );
                    String user = data.m_userName;
                    String password = data.m_password;

                    try {
                        if( user != null ) {
                            user = CredStore.encrypt( credBase, user );
                        }
                        if( password != null ) {
                            password = CredStore.encrypt( credBase, password );
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }

                    dos.writeUTF(user);
                    dos.writeUTF(password);
                    dos.writeInt(data.m_platform);
                    dos.writeBoolean(data.m_autoZoom);
                    dos.writeInt(data.m_port);
                    dos.writeBoolean(data.m_imageCompression);
                    dos.writeInt(data.m_latency);
                    dos.writeInt(data.m_hostType);

                }
            }

            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            // A write that failed part way still closes the file.
            try {
                if (fos != null) fos.close();
            } catch (IOException closeError) {}
        }
    }

    /**
     * Adds each record from the HOSTS file through addHost without selecting, so a host lands in
     * the list named by its stored type, not by the section it was read from. A missing file
     * raises FileNotFoundException, an IOException, which is printed and leaves the lists as they
     * were.
     */
    public void readStoredData () {
        FileInputStream fis = null;
        try {
            int ii;
            fis = m_Context.openFileInput("HOSTS");
            DataInputStream dis = new DataInputStream(fis);
            // A format id other than HOST_FILE_FORMAT_ID ends the read with nothing added.
            int formatId = dis.readInt();

            if( formatId != HOST_FILE_FORMAT_ID ) {
                // TODO -- error case
                fis.close();
            } else {
                // Favorites section: a count followed by that many records.
                int count = dis.readInt();

                for (ii = 0; ii < count; ii++) {
                    String url = dis.readUTF();
                    String ip = dis.readUTF();
                    String displayName = dis.readUTF();
                    String application = dis.readUTF();
                    String commandline = dis.readUTF();
                    String user = dis.readUTF();
                    String password = dis.readUTF();
                    // The key material must match what writeStoredData used: the display name as
                    // read plus the same seed. If decryption throws, the value stays as read from
                    // the file.
                    String credBase = new String( displayName + CredBaseSeed );

                    try {
                        if( user != null ) {
                            user = CredStore.decrypt( credBase, user );
                        }
                        if( password != null ) {
                            password = CredStore.decrypt( credBase, password );
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }

                    int platform = dis.readInt();
                    boolean autoZoom = dis.readBoolean();
                    int port = dis.readInt();
                    boolean compression = dis.readBoolean();
                    int latency = dis.readInt();
                    int type = dis.readInt();

                    HostData data = new HostData();
                    data.setData(url, ip, displayName, application, commandline, platform,
                            autoZoom, port, compression, latency, type, user, password);
                    // Passing false keeps addHost from calling refreshRecentAndFavoriteHostList,
                    // which would call this method again for the same records.
                    addHost(data, false);
                }

                // The recent section is laid out the same way.
                count = dis.readInt();
                for (ii = 0; ii < count; ii++) {
                    String url = dis.readUTF();
                    String ip = dis.readUTF();
                    String displayName = dis.readUTF();
                    String application = dis.readUTF();
                    String commandline = dis.readUTF();
                    String user = dis.readUTF();
                    String password = dis.readUTF();
                    String credBase = new String( displayName + CredBaseSeed );

                    try {
                        if( user != null ) {
                            user = CredStore.decrypt( credBase, user );
                        }
                        if( password != null ) {
                            password = CredStore.decrypt( credBase, password );
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }


                    int platform = dis.readInt();
                    boolean autoZoom = dis.readBoolean();
                    int port = dis.readInt();
                    boolean compression = dis.readBoolean();
                    int latency = dis.readInt();
                    int type = dis.readInt();

                    HostData data = new HostData();
                    data.setData(url, ip, displayName, application, commandline, platform,
                            autoZoom, port, compression, latency, type, user, password);
                    addHost(data, false);
                }

                fis.close();
            }
        } catch (IOException e) {
            // An end of file or read error partway through keeps the records already added and
            // still closes the file.
            e.printStackTrace();
            // A file cut short by a failed write still closes.
            try {
                if (fis != null) fis.close();
            } catch (IOException closeError) {}
        }
    }
}
