/*
 * Base activity that the app's screens extend, offering shared dialogs, menu handling and
 * preference readers for songs and user lists. onCreate caches the application object and its
 * StatusData, which the list and song creation paths use to reject duplicates and insert rows
 * whose id is one past the latest stored id. Options menu selections are matched by title against
 * string resources and routed to protected hooks, many of them empty here so subclasses can
 * override them. File and folder picks go to a file browser activity under request codes, and
 * onActivityResult turns the returned path into an import or export activity that receives the
 * folder, extensions and title as extras. The import and export menus first ask for external
 * storage read and write permissions.
 */
package brasil.leonardo.cifras.library.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.androidfilebrowser.FileBrowserActivity;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;
import brasil.leonardo.cifras.library.entity.Providers;
import brasil.leonardo.cifras.library.util.FileUtils;

import com.brasil.netfiles.NetFilesActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any subclass inflates layouts, so vector
        // drawables referenced from resources can be used on older platform versions; onCreate
        // repeats the same call.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Intent extra key under which search() passes the chosen search type to the result
     * activities.
     */
    public static final String SEARCH_TYPE_STRING = "searchType";

    /**
     * Returned by getSearchBehavior when the stored preference is 0 or anything other than 1.
     */
    public static final int SEARCH_BEHAVIOR_OPEN_CHORD        = 10;


    /**
     * Returned by getSearchBehavior only when the stored preference is 1.
     */
    public static final int SEARCH_BEHAVIOR_KEEP_SEARCHING = 11;


    /**
     * Result codes 200 to 205 form one range, kept apart from the request codes 100 to 104 below
     * so a value cannot be mistaken for the other kind.
     */
    public static final int RESULT_CODE_EXCLUDE = 200;


    public static final int RESULT_CODE_NEW_LIST_MUSIC = 201;


    public static final int RESULT_CODE_ORDER_LIST_SUCESS = 202;


    public static final int RESULT_CANCEL = 203;


    public static final int RESULT_TON_CHANGE_SUCESS = 204;


    public static final int RESULT_EDIT_MUSIC_SUCESS = 205;

    /**
     * Request codes 100 to 104 share one range; onActivityResult in this class acts only on 100,
     * 101 and 102 and forwards every code to super.
     */
    public static final int REQUEST_CODE_PICK_DIR_IMPORT = 100;


    public static final int REQUEST_CODE_PICK_DIR_EXPORT = 101;


    /**
     * Used by importFile; the file browser returns the chosen path under its file path extra
     * rather than the directory path extra.
     */
    public static final int REQUEST_CODE_PICK_FILE = 102;


    public static final int REQUEST_CODE_PICK_DIR_RECORD = 103;


    public static final int REQUEST_CODE_VOICE_RECOGNITION_START = 104;

    /**
     * Set in onCreate; subclasses must call super.onCreate before any method that reads it or
     * statusData.
     */
    RepertorioCifrasApplication application;

    /**
     * Database helper taken from the application; every list and song lookup and insert in this
     * class goes through it.
     */
    StatusData                  statusData;

    ProgressDialog              progressDialog;

    /**
     * Not assigned in the shown code; provider values are read from preferences each time through
     * getProviderURL and getProviderText.
     */
    String                      provider;

    /**
     * Stays null until initializeSimpleToolBar runs, which is why setSimpleToolBarTitle checks it.
     */
    protected Toolbar simpleToolbar;

    /**
     * Kept so the search item added by addMenuSearch can be referenced after the menu is built.
     */
    private MenuItem menuSearch;
    /**
     * Assigned only when addContextualMenu does not hide the create-list entry, so it stays null
     * otherwise.
     */
    protected MenuItem createList;

    public RepertorioCifrasApplication getRepertorioCifrasApplication() {
        return application;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The super call must come first so the support delegate is ready before the application
        // object is read.
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The cast holds only while the manifest names RepertorioCifrasApplication as the
        // application class; otherwise this throws ClassCastException.
        application = (RepertorioCifrasApplication) getApplication();
        statusData = application.getStatusData();
    }

    protected void initializeSimpleToolBar() {
        // Requires setContentView to have been called with a layout that contains R.id.toolbar2;
        // otherwise the lookup returns null and the next two calls fail.
        this.simpleToolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(this.simpleToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // and the up arrow appears; its press arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setSimpleToolBarTitle(String title) {
        // Silently does nothing when initializeSimpleToolBar has not run yet.
        if(simpleToolbar != null) {
            this.simpleToolbar.setTitle(title);
        }
    }

    public void setVisibleCreateList(boolean visible) {
        // Precondition: addContextualMenu must have added the create-list item; if it was hidden
        // or the menu was never built, createList is null and this call throws.
        this.createList.setVisible(visible);
    }

    /**
     * Faz a ação dado quando o botão home da tolbar é pressionado
     *
     */
    protected void onHomeButtonPressed()  {
        // Invoked from onOptionsItemSelected when the selected item's title equals the app name;
        // the up arrow itself finishes the activity directly without going through this method.
        this.finish();
    }

    protected void openHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * This and the other empty protected methods below are hooks that onOptionsItemSelected calls;
     * a menu entry does nothing in a subclass that does not override its hook.
     */
    protected void playAndListen() {
    }

    protected void unlink() {
    }

    protected void stopMusic() {

    }

    protected void orderList() {
    }

    protected void openSocialNetworkDialog() {
        // Both the labels shown and the comparison in onClick use the same getString results, so
        // the branches match as long as the two labels differ.
        final CharSequence[] items = { getString(R.string.facebookFanPage), getString(R.string.twitter)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.titleSocialNetwork);
        builder.setItems(items, new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface arg0, int item) {
                CharSequence itemSelected = items[item];
                if(itemSelected.toString().equals(getString(R.string.facebookFanPage))) {
                    try {
                        // Tries the social network's app scheme first; if starting it throws, for
                        // instance because no app handles the scheme, the catch opens the web page
                        // instead.
                        Intent face = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/0000000000"));
                        startActivity(face);
                    } catch(Exception e) {
                        Intent face = new Intent(Intent.ACTION_VIEW, Uri.parse("http://social.example/facebook"));
                        startActivity(face);
                    }
                } else if(itemSelected.toString().equals(getString(R.string.twitter))) {
                    // The second network has no app-scheme attempt and goes straight to the
                    // browser.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://social.example/twitter"));
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * No-argument hook called from the menu; subclasses that know the selected song are expected
     * to call addInList(long) with its id.
     */
    protected void addInList() {
    }


    /**
     * Shows the user's lists from a cursor; picking one adds the song unless it is already there,
     * and a button opens createList so a list can be made first.
     */
    public void addInList(final long musicId) {
        // The cursor must stay open while the dialog shows it, so it is closed only in the dismiss
        // listener set after show().
        final Cursor userLists = statusData.getAllUserList();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.addInList);
        // The third argument names the cursor column whose text labels each row, so the cursor
        // returned by getAllUserList must contain a list_name column.
        builder.setCursor(userLists,
                          new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The click position indexes the cursor rows in the same order
                                    // the dialog lists them, so moving to it selects the list the
                                    // user tapped.
                                    userLists.moveToPosition(arg1);
                                    // Column 0 is read as the list id, so the query must put the
                                    // id first in its projection.
                                    Long listId = userLists.getLong(0);
                                    // Checking before inserting keeps a song from appearing twice
                                    // in the same list; a duplicate only produces a toast.
                                    boolean isMusicExist = statusData.verifyIfMusicExistsInList(listId, musicId);
                                    if(!isMusicExist) {
                                        statusData.inserMusinInUserList(listId, musicId);
                                        Toast.makeText(BaseActivity.this, R.string.messageAddMusicSucess, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(BaseActivity.this, R.string.messageMusicDuplicatedInList, Toast.LENGTH_LONG).show();
                                    }
                                    // Dismissing here also fires the dismiss listener, which
                                    // closes the cursor.
                                    arg0.dismiss();

                                }}, "list_name");
        builder.setPositiveButton(R.string.createList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // createList only opens the naming dialog; the add-in-list dialog is not reopened
                // afterwards, so the user has to pick the new list again.
                createList();
            }
        });
        builder.setNegativeButton(R.string.buttonClose, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        // The dialog's list reads this cursor until the dialog goes away.
        builder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                userLists.close();
            }
        });
    }

    /**
     * Offers four search modes; each choice is identified by comparing its label to the string
     * resource, so the order of the items array does not matter.
     */
    protected void openSeachDialog() {
        final CharSequence[] items = { getString(R.string.titleExternalSearch), getString(R.string.titleGenericSearch),
                                            getString(R.string.titleArtistSearch), getString(R.string.titleAlphabeticalSearch)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.titleSearch));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                CharSequence itemSelected = items[item];
                if(itemSelected.toString().equals(getString(R.string.titleGenericSearch))) {
                    // Generic search depends on the provider currently chosen in preferences; when
                    // Providers reports it cannot do it, an alert is shown instead of starting the
                    // search.
                    if(Providers.hasGenericSearch(getProviderText())) {
                        search(GridResultActivity.GENERIC_SEARCH);
                    }
                    else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(getString(R.string.titleGenericSearch));
                        builder.setMessage(getString(R.string.messageSearchSourceNotSupported));
                        builder.setPositiveButton(getString(R.string.ok), null);

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                else if(itemSelected.toString().equals(getString(R.string.titleArtistSearch))) {
                    // Artist and alphabetical searches are started without checking the provider.
                    search(GridResultActivity.ARTIST_SEARCH);
                }
                else if(itemSelected.toString().equals(getString(R.string.titleAlphabeticalSearch))) {
                    search(GridResultActivity.ALPHABETICAL_SEARCH);
                }
                else if(itemSelected.toString().equals(getString(R.string.titleExternalSearch))) {
                    externalSearch();
                }
            }
        });
        // The created dialog is discarded and show() builds a second one; only the shown one is
        // visible.
        builder.create();
        builder.show();
    }

    private void externalSearch() {
        // The help dialog comes first while the showExternalSearchHelp preference is true, which
        // is also its default when unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showExternalHelp = prefs.getBoolean("showExternalSearchHelp", true);
        if(showExternalHelp) {
            showHelpExternalSearchdialog();
        } else {
            chooseSource();
        }
    }

    /**
     * Shows the help text as HTML in a TextView with link handling so its links can be tapped;
     * pressing OK continues to chooseSource.
     */
    private void showHelpExternalSearchdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.titleExternalSearch);
        TextView message = new TextView(this);
        message.setPadding(10, 10, 10, 10);
        message.setText(Html.fromHtml(getString(R.string.externalSearchMessage)));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Size in scaled pixels so the help text follows the user's font scale setting.
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
        builder.setView(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                chooseSource();

            }});
        builder.show();
    }

    /**
     * Lists the source names from R.array.sourcePtBr and opens the site of the chosen one in a
     * browser.
     */
    private void chooseSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.titleExternalSearch));
        builder.setItems(R.array.sourcePtBr,
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int item) {
                                 // The array is read again inside the click handler so that item,
                                 // the index of the tapped row, maps to the same entry that was
                                 // shown.
                                 String[] sourceArray = getResources().getStringArray(R.array.sourcePtBr);
                                 // Providers.getURL receives the displayed source name; the result
                                 // is prefixed with the scheme and www, so it must be a bare
                                 // domain and path.
                                 String url = "http://www." + Providers.getURL(sourceArray[item]);
                                 dialog.dismiss();
                                 Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                 browserIntent.setData(Uri.parse(url));
                                 startActivity(browserIntent);
                             }
                         });
        // The Help button reopens the help dialog, and its OK leads back here, so the user can
        // move between the two dialogs.
        builder.setNegativeButton(R.string.titleHelp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showHelpExternalSearchdialog();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.buttonCancel, null);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the platform also handle the back key after this dismiss,
                // so the dialog closes by the usual path as well.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        builder.create();
        builder.show();
    }

    protected void playList() {
    }

    protected void playAndListenList() {
    }

    protected void showNext() {
    }

    protected void showPrevious() {
    }

    /**
     * Asks for a list name in a non-cancelable dialog; OnCreateList does the validation and insert
     * when OK is pressed.
     */
    protected void createList() {
        LayoutInflater inflater = getLayoutInflater();
        EditText listName;
        final View view = inflater.inflate(R.layout.createlistdialog, null);
        listName = (EditText)view.findViewById(R.id.editTextNameList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setView(view);
        // Not cancelable by touching outside; the back key is handled by the key listener below
        // instead.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new OnCreateList(listName));
        builder.setNegativeButton(R.string.buttonCancel,
                                  null);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hook run by OnCreateList after any attempt with a non-empty name, whether or not a list was
     * inserted.
     */
    protected void afterCreateList() {
    }

    /**
     * Click handler for the OK button of createList's dialog; it keeps the EditText so the name is
     * read at click time rather than when the dialog was built.
     */
    class OnCreateList implements DialogInterface.OnClickListener {
        EditText listName;
        public OnCreateList(EditText listName) {
            this.listName = listName;
        }
        public void onClick(DialogInterface arg0, int arg1) {
            String listNameString = listName.getText().toString();
            // An empty name shows a toast and creates nothing; a name of only spaces is not
            // trimmed here, so it passes this check.
            if(listNameString != null && !listNameString.equals("")) {
                // A false result means a list with that name already exists; the toast tells the
                // user and no row is added.
                boolean inserted = createList(listNameString);
                if(!inserted) {
                    Toast.makeText(BaseActivity.this, R.string.messageListDuplicated, Toast.LENGTH_LONG).show();
                }
                // Runs after the duplicate toast as well as after a successful insert, so
                // subclasses refresh either way.
                afterCreateList();
            } else {
                Toast.makeText(BaseActivity.this, R.string.messageNameListEmpty, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     *@param name Nome da lista a ser criada
     *@return true se a lista foi criada com sucesso e false se não foi criada
     */
    public boolean createList(String name) {
        // The same ContentValues first serves as the duplicate query by name and then, with _id
        // added, as the inserted row.
        ContentValues campos = new ContentValues();
        campos.put("list_name", name);
        boolean exists = statusData.verifyIfListExists(campos);
        if(!exists) {
            // The new id is one past the latest stored id; for example, with a latest list id of 7
            // the new list gets _id 8.
            Long id = statusData.getLatestUserListId() + 1;
            campos.put("_id", id);
            statusData.insertOrIgnorUserList(campos);
            // The success hook with a message fires only when the list did not exist, unlike the
            // no-argument afterCreateList.
            afterCreateList(getString(R.string.messageCreateListSucess));
        }
        // True when a new list was inserted and false for a duplicate name, matching the javadoc.
        return !exists;
    }


    protected void afterCreateList(String message) {
    }

    /**
     *@param artistName Nome do artista
     *@param songName Nome da música
     *@return id da música criada ou null caso a música já exista
     */
    public Long createCifra(String artistName, String songName) {
        // The duplicate check runs on only artist, song name, provider and url, because the
        // remaining columns are added after it.
        ContentValues campos = new ContentValues();
        campos.put("artist", artistName);
        campos.put("music_name", songName);
        campos.put("provider", Providers.getProviderText(""));
        campos.put("url", "");
        boolean exists = statusData.verifyIfMusicExists(campos);
        Long id;
        if(!exists) {
            // Id follows the same one-past-latest rule as lists; for example, latest music id 41
            // gives the new song _id 42.
            id = statusData.getLatestMusicId() + 1;
            // The song starts with empty chord text; its font size and scroll speed are copied
            // from current preferences so it opens with the user's settings.
            campos.put("music", "");
            campos.put("_id", id);
            campos.put("font_size", getPreferenceFontSize());
            campos.put("scroll_velocity", getVelocityScroll());
            statusData.insertOrIgnoreMusic(campos);
            // The success toast is shown here; OnCreateMusic then passes the returned id to
            // afterCreateCifraManual.
            Toast.makeText(this, R.string.messageAddMusicSucess, Toast.LENGTH_LONG).show();
        } else {
            // Null, not an exception, signals a duplicate; OnCreateMusic checks for it to show the
            // duplicate toast.
            id = null;
        }
        return id;
    }

    protected void afterCreateCifraManual(Long musicId) {
    }

    protected void changeToArtistList() {
    }

    protected void changeToMyList() {
    }

    protected void editMusic()
    {
    }

    protected void changeTon() {
        Intent intent = new Intent(this, TonChangeActivity.class);
        // Request code 0 is not one of the picker codes, so onActivityResult here only forwards
        // this result to super, leaving it to subclasses.
        startActivityForResult(intent, 0);
    }

    protected void openAbout() {
        // A plain Dialog with the about layout; the two description views get LinkMovementMethod
        // so links inside their HTML text can be tapped.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.about);
        dialog.setTitle(getString(R.string.titleAbout));
        dialog.setCancelable(true);
        TextView aboutDescriptionTextView = (TextView) dialog.findViewById(R.id.textLauncherAbout);
        aboutDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        aboutDescriptionTextView.setText(Html.fromHtml(getString(R.string.aboutDescription)));
        TextView funcionalityDescriptionTextView = (TextView) dialog.findViewById(R.id.textFuncionalityDescription);
        funcionalityDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        funcionalityDescriptionTextView.setText(Html.fromHtml(getString(R.string.funcionalityDescription)));
        Button buttonShare = (Button) dialog.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing and rating both dismiss the about dialog after starting their intent.
                share();
                dialog.dismiss();
            }
        });
        Button buttonRate = (Button) dialog.findViewById(R.id.buttonRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void rate() {
        // Rating tries the store app link first and falls back to the web address through
        // openMarketURL.
        openMarketURL(CIFRAS_MARKET_URL, CIFRAS_URL);
    }

    public static final String CIFRAS_MARKET_URL = "market://details?id=com.example.cifras";
    public static final String CIFRAS_PRO_MARKET_URL = "market://details?id=com.example.cifras.pro";
    public static final String LETRAS_MARKET_URL = "market://details?id=com.example.letras";
    public static final String LETRAS_PRO_MARKET_URL = "market://details?id=com.example.letras.pro";
    public static final String RECEITAS_MARKET_URL = "market://details?id=com.example.receitas";
    public static final String RECEITAS_PRO_MARKET_URL = "market://details?id=com.example.receitas.pro";
    public static final String CIFRAS_PRO_URL = "https://play.google.com/store/apps/details?id=com.example.cifras.pro";
    public static final String CIFRAS_URL = "http://cifras.example/";
    public static final String RECEITAS_PRO_URL = "https://play.google.com/store/apps/details?id=com.example.receitas.pro";
    public static final String RECEITAS_URL = "https://play.google.com/store/apps/details?id=com.example.receitas";
    public static final String LETRAS_URL = "http://letras.example/";
    public static final String LETRAS_PRO_URL = "https://play.google.com/store/apps/details?id=com.example.letras.pro";

    protected void openLetras() {
        openMarketURL(LETRAS_MARKET_URL, LETRAS_URL);
    }

    protected void openReceitas() {
        openMarketURL(RECEITAS_MARKET_URL, RECEITAS_URL);
    }

    /**
     * The store scheme opens the store app when one is installed; startActivity throws when
     * nothing can handle it, and the catch then opens the web address in a browser.
     */
    private void openMarketURL(String marketUrl, String URL) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
        } catch(Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(URL));
            startActivity(intent);
        }
    }

    protected void openOthersApps() {
        // The two entries are matched by their labels and sent to openLetras or openReceitas.
        final CharSequence[] items = {getString(R.string.titleLetras), getString(R.string.titleReceitas)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.otherApp);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int item) {
                CharSequence itemSelected = items[item];
                if(itemSelected.toString().equals(getString(R.string.titleLetras))) {
                    openLetras();
                } else if(itemSelected.toString().equals(getString(R.string.titleReceitas))) {
                    openReceitas();
                }
            }
        });
        builder.show();
    }

    protected void importMusic() {
        // Permission requests are asynchronous, so the menu below is shown at once even when the
        // user has not answered yet.
        verifyCardPermission();
        final CharSequence[] items = {getString(R.string.refreshCifras), getString(R.string.importFile),
                                            getString(R.string.importFolder), getString(R.string.buttonCancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.optionChoose));
        builder.setItems(items,
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int item) {
                                 CharSequence itemSelected = items[item];
                                 if(itemSelected.toString().equals(getString(R.string.refreshCifras))) {
                                     // Refreshing imports from the application's configured import
                                     // directory without a picker; the other two options open the
                                     // file browser.
                                     refreshDirectoryImport();
                                 } else if(itemSelected.toString().equals(getString(R.string.importFile))) {
                                     importFile();

                                 } else if(itemSelected.toString().equals(getString(R.string.importFolder))) {
                                     // Folder import is limited to the TXT extension; the list
                                     // travels to the file browser as the extensions extra.
                                     ArrayList<String> txtExtensions = new ArrayList<String>();
                                     txtExtensions.add(FileUtils.TXT_EXTENSION);
                                     importFolder(txtExtensions, null);
                                 } else if(itemSelected.toString().equals(getString(R.string.buttonCancel))) {
                                 }
                             }
                         });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void exportMusic() {
        // Same permission step as importMusic, for the backup and restore options below.
        verifyCardPermission();
        final CharSequence[] items = {getString(R.string.backupFolderCifras),
                                            getString(R.string.restoreFolderCifras),
                                            getString(R.string.exportFolder),
                                            getString(R.string.restoreFolder), getString(R.string.buttonCancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.optionChoose));
        builder.setItems(items,
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int item) {
                                 CharSequence itemSelected = items[item];
                                 if(itemSelected.toString().equals(getString(R.string.backupFolderCifras))) {
                                     // Backup and restore of the app's own folder are available
                                     // only in the paid version; the free version gets the upsell
                                     // dialog.
                                     if(getRepertorioCifrasApplication().isFreeVersion()) {
                                         showOnlyProMessage(getString(R.string.titleExport), null);
                                     } else {
                                         backupCifrasDirectory();

                                     }
                                 } else if(itemSelected.toString().equals(getString(R.string.restoreFolderCifras))) {
                                     if(getRepertorioCifrasApplication().isFreeVersion()) {
                                         showOnlyProMessage(getString(R.string.titleExport), null);
                                     } else {
                                         restoreCifrasDirectory();
                                     }
                                 } else if(itemSelected.toString().equals(getString(R.string.exportFolder))) {
                                     exportFolder();
                                 } else if(itemSelected.toString().equals(getString(R.string.restoreFolder))) {
                                     // Restoring from a chosen folder looks only for CFS files and
                                     // passes the restore title along to the importer.
                                     ArrayList<String> cfsExtension = new ArrayList<String>();
                                     cfsExtension.add(FileUtils.CFS_EXTENSION);
                                     importFolder(cfsExtension, getString(R.string.restoreResult));
                                 } else if(itemSelected.toString().equals(getString(R.string.syncronizeGoogleDrive))) {
                                     syncronize(1);

                                 } else if(itemSelected.toString().equals(getString(R.string.syncronizeDropbox))) {
                                     syncronize(2);
                                 } else if(itemSelected.toString().equals(getString(R.string.buttonCancel))) {
                                 }
                             }
                         });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void backupCifrasDirectory() {
        // The app's import directory serves as the backup target, and only CFS files are written
        // there.
        File directoryImport = ((RepertorioCifrasApplication) getApplication()).getDirectoryImport();
        if (directoryImport != null) {
            ArrayList<String> extensions = new ArrayList<String>();
            extensions.add(FileUtils.CFS_EXTENSION);
            callExportMusic(directoryImport.getPath(), extensions, getString(R.string.backupResult));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(getString(R.string.errorDirectoryImport));
            builder.setCancelable(true).setPositiveButton(getString(R.string.ok),null);
            builder.show();
        }}

    private void restoreCifrasDirectory() {
        // Restore reads CFS files back from the same import directory that backupCifrasDirectory
        // writes to.
        File directoryImport = ((RepertorioCifrasApplication) getApplication()).getDirectoryImport();
        if (directoryImport != null) {
            ArrayList<String> extensions = new ArrayList<String>();
            extensions.add(FileUtils.CFS_EXTENSION);
            callImportMusic(directoryImport.getPath(), extensions, getString(R.string.restoreResult));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(getString(R.string.errorDirectoryImport));
            builder.setCancelable(true).setPositiveButton(getString(R.string.ok), null);
            builder.show();
        }}

    /**
     * Opens the network files screen with the communication type and a fixed export folder path as
     * extras.
     */
    protected void syncronize(int communicationType) {
        Intent netFilesActivity = new Intent(this, NetFilesActivity.class);
        netFilesActivity.putExtra("typeCommunication", communicationType);
        netFilesActivity.putExtra("pathFolder", "/mnt/sdcard/export");
        startActivity(netFilesActivity);
    }

    protected void share() {
        // Plain-text send intent wrapped in a chooser, so the user always picks the target app
        // even if a default is set.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getString(R.string.defaultShareDescription) + "\n\n" + getString(R.string.downloadTheApp) + " http://cifras.example/";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.defaultShareSubject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareTitle)));
    }

    protected void sendMusic() {
        // The send URL depends on the provider stored in preferences, resolved through Providers.
        String url = Providers.getSendTabUrl(getProviderText());
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Alphabetical search opens the letter grid; every other type opens the grid of results, and
     * both receive the type under SEARCH_TYPE_STRING.
     */
    protected void search(int searchType) {
        // 3: busca alfabética
        if(searchType == GridResultActivity.ALPHABETICAL_SEARCH) {
            Intent searchIntent = new Intent(this, AZGridViewActivity.class);
            searchIntent.putExtra(SEARCH_TYPE_STRING, searchType);
            startActivity(searchIntent);
        } else {
            Intent searchIntent = new Intent(this, GridResultActivity.class);
            searchIntent.putExtra(SEARCH_TYPE_STRING, searchType);
            startActivity(searchIntent);
        }
    }

    @Deprecated
    protected void advancedSearch() {
    }

    /**
     * Opens the bundled file browser in file-selection mode starting at /sdcard; the chosen path
     * comes back in onActivityResult under REQUEST_CODE_PICK_FILE.
     */
    private void importFile() {
        Intent fileExploreIntent = new Intent(
                "ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION",
                null,
                this,
                FileBrowserActivity.class
        );
        fileExploreIntent.putExtra(
                "ua.com.vassiliev.androidfilebrowser.directoryPath",
                "/sdcard"
        );
        startActivityForResult(
                fileExploreIntent,
                REQUEST_CODE_PICK_FILE
        );
    }

    /**
     * Directory-selection mode; the optional title and the extension filter are added as extras,
     * and the result arrives under REQUEST_CODE_PICK_DIR_IMPORT.
     */
    private void importFolder(ArrayList<String> extensions, String title) {
        Intent fileExploreIntent = new Intent(
                "ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION",
                null,
                this,
                FileBrowserActivity.class
        );
        // The browser starts in the external storage directory.
        fileExploreIntent.putExtra(
                "ua.com.vassiliev.androidfilebrowser.directoryPath",
                Environment.getExternalStorageDirectory().getPath()
        );
        // A null title adds no extra, so the importer later reads a missing title as null.
        if(title != null) {
            fileExploreIntent.putExtra("title", title);
        }
        fileExploreIntent.putStringArrayListExtra("extensions", extensions);
        startActivityForResult(
                fileExploreIntent,
                REQUEST_CODE_PICK_DIR_IMPORT
        );
    }


    /**
     * Starts the importer on the configured import directory directly, with no extensions or title
     * extras.
     */
    private void refreshDirectoryImport() {
        File directoryImport = ((RepertorioCifrasApplication) getApplication()).getDirectoryImport();
        if (directoryImport != null) {
            Intent importMusicActivity = new Intent(this, ImportMusicActivity.class);
            importMusicActivity.putExtra("uri", directoryImport.getPath());
            startActivity(importMusicActivity);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(getString(R.string.errorDirectoryImport));
            builder.setCancelable(true).setPositiveButton(getString(R.string.ok),null);
            builder.show();
        }
    }

    /**
     * Export counterpart of refreshDirectoryImport, using the same import directory as its folder.
     */
    private void refreshDirectoryExport() {
        File directoryImport = ((RepertorioCifrasApplication) getApplication()).getDirectoryImport();
        if (directoryImport != null) {
            Intent exportMusicActivity = new Intent(this, ExportMusicActivity.class);
            exportMusicActivity.putExtra("uri", directoryImport.getPath());
            startActivity(exportMusicActivity);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(getString(R.string.errorDirectoryImport));
            builder.setCancelable(true).setPositiveButton(getString(R.string.ok), null);
            builder.show();
        }
    }

    /**
     * Same directory picker as importFolder but under the export request code, with the backup
     * title and no extension filter.
     */
    private void exportFolder() {
        Intent fileExploreIntent = new Intent(
                "ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION",
                null,
                this,
                FileBrowserActivity.class
        );
        fileExploreIntent.putExtra(
                "ua.com.vassiliev.androidfilebrowser.directoryPath",
                Environment.getExternalStorageDirectory().getPath()
        );
        fileExploreIntent.putExtra("title", getString(R.string.backupResult));
        startActivityForResult(
                fileExploreIntent,
                REQUEST_CODE_PICK_DIR_EXPORT
        );
    }

    protected void playMusic() {
    }

    protected void changeScroll() {

    }

    protected void viewOnline() {
    }

    protected void delete() {
    }

    protected void increaseHalfTon() {
    }


    protected void decreaseHalfTon() {
    }

    /**
     * Returns the raw stored provider value, defaulting to the clickgratisSite string;
     * getProviderText reads the same key but maps it through Providers.
     */
    public String getProviderURL() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString("provider", getString(R.string.clickgratisSite));
    }

    /**
     * Returns a color resource id, not a color value, so callers must resolve it, unlike
     * getColorFont and getColorChord, which return ARGB ints.
     */
    protected int getColorBackground() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int colorReturn;
        // The preference is stored as a string and parsed, so a non-numeric value throws
        // NumberFormatException; codes outside 0 to 7 fall back to white.
        int color = Integer.valueOf(prefs.getString("colorBackground", "1"));
        int white = R.color.white;
        switch (color) {
            case 0:
                colorReturn = R.color.black;
                break;
            case 1:
                colorReturn = R.color.white;
                break;
            case 2:
                colorReturn = R.color.gray;
                break;
            case 3:
                colorReturn = R.color.blue;
                break;
            case 4:
                colorReturn = R.color.red;
                break;
            case 5:
                colorReturn = R.color.green;
                break;
            case 6:
                colorReturn = R.color.yellow;
                break;
            case 7:
                colorReturn = R.color.navy;
                break;
            default:
                colorReturn = R.color.white;
        }
        return colorReturn;
    }

    /**
     * @return Cor do texto do aplicativo
     */
    protected int getColorFont() {
        // Text color defaults to code 0, which getColorPreference maps to black.
        return getColorPreference("colorFont", "0");
    }


    protected int getColorChord() {
        // Chord color defaults to code 7, which getColorPreference maps to the navy value rgb(0,
        // 0, 128).
        return getColorPreference("colorChord", "7");
    }

    /**
     * Maps a stored code from 0 to 7 to a Color int; any other number falls to black, while a
     * non-numeric string throws NumberFormatException when parsed.
     */
    private int getColorPreference(String colorPreference, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int colorReturn;
        int color = Integer.valueOf(prefs.getString(colorPreference, defaultValue));
        switch(color) {
            case 0:
                colorReturn = Color.BLACK;
                break;
            case 1:
                colorReturn = Color.WHITE;
                break;
            case 2:
                colorReturn = Color.GRAY;
                break;
            case 3:
                colorReturn = Color.BLUE;
                break;
            case 4:
                colorReturn = Color.RED;
                break;
            case 5:
                colorReturn = Color.GREEN;
                break;
            case 6:
                colorReturn = Color.YELLOW;
                break;
            case 7:
                colorReturn = Color.rgb(0, 0, 128);
                break;
            default:
                colorReturn = Color.BLACK;
        }
        return colorReturn;
    }


    /**
     * Reads the stored font size and repairs it: values below 8 or above 60 are overwritten with
     * 14 in preferences and 14 is returned.
     */
    protected int getPreferenceFontSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int size = Integer.valueOf(prefs.getString("fontSize", "14"));
        if(size < 8 || size > 60) {
            // commit writes synchronously, so the repaired value is stored before this method
            // returns; for example, a stored 70 becomes 14 both here and in preferences.
            prefs.edit().putString("fontSize", "14").commit();
            size = 14;
        }
        return size;
    }


    /**
     * Translates the stored code 0 or 1 into SEARCH_BEHAVIOR_OPEN_CHORD (10) or
     * SEARCH_BEHAVIOR_KEEP_SEARCHING (11); any other number gives 10.
     */
    public int getSearchBehavior() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int storedBehavior = Integer.valueOf(prefs.getString("afterSearchBehavior", "0"));
        int searchBehavior;
        switch(storedBehavior) {
            case 0:
                searchBehavior = SEARCH_BEHAVIOR_OPEN_CHORD;
                break;
            case 1:
                searchBehavior = SEARCH_BEHAVIOR_KEEP_SEARCHING;
                break;
            default:
                searchBehavior = SEARCH_BEHAVIOR_OPEN_CHORD;
                break;
        }
        return searchBehavior;
    }


    public void closeVirtualBoard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Only the window of the given view is used, so any view attached to the current window
        // can be passed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    protected int getVelocityScroll() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored string is parsed to an int and copied into each new song's scroll_velocity
        // column by createCifra.
        return Integer.valueOf(prefs.getString("velocityScroll", "0000"));
    }

    /**
     * Shared reader for the checkbox preferences below; each caller supplies its own key and
     * default, which applies only while the key is unset.
     */
    private boolean getCheckBoxPreference(String preferenceKey, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean(preferenceKey, defaultValue);
    }




    protected boolean getClearMusic() {
        return getCheckBoxPreference("clearMusic", true);
    }


    protected boolean getHideArtistName() {
        return getCheckBoxPreference("hideArtistName", true);
    }


    protected boolean getHideMusicName() {
        return getCheckBoxPreference("hideMusicName", false);
    }


    protected boolean getHideProvider() {
        return getCheckBoxPreference("hideProvider", true);
    }


    protected boolean getHideRiff() {
        return getCheckBoxPreference("hideRiff", true);
    }


    protected boolean getHideExtraInfo() {
        return getCheckBoxPreference("hideExtraInfo", false);
    }


    protected boolean getHideAllBlankLines() {
        return getCheckBoxPreference("hideAllBlankLines", false);
    }


    protected boolean isUseTwoComuns() {
        // The two-column option is stored as a boolean under numColumns, not as a count of
        // columns.
        return getCheckBoxPreference("numColumns", false);
    }

    protected boolean isUseFastTouch() {
        return getCheckBoxPreference("fastTouch", true);
    }


    protected boolean isColorChord() {
        return getCheckBoxPreference("isColorChord", true);
    }


    protected boolean isBoldChord() {
        return getCheckBoxPreference("isBoldChord", true);
    }


    /**
     * Subclasses return true to request the simplified version of a song.
     */
    protected boolean isSimplifiedMusicVersion() {
        return false;
    }

    public String getProviderText() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Same key and default as getProviderURL; openSeachDialog and sendMusic rely on this
        // mapped form.
        return Providers.getProviderText(prefs.getString("provider", getString(R.string.clickgratisSite)));
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data
    ) {
        // Only the three file browser request codes are handled here; any other code, including 0
        // from changeTon, goes straight to super at the end.
        if (
                requestCode == REQUEST_CODE_PICK_FILE ||
                        requestCode == REQUEST_CODE_PICK_DIR_IMPORT ||
                        requestCode == REQUEST_CODE_PICK_DIR_EXPORT
                ) {
            // The file browser returns a file path and a directory path under different extra
            // keys, so the key is chosen from the request code.
            String pathExtraKey = null;
            if (requestCode == REQUEST_CODE_PICK_FILE) {
                pathExtraKey = "ua.com.vassiliev.androidfilebrowser.filePathRet";
            } else if (
                    requestCode == REQUEST_CODE_PICK_DIR_IMPORT ||
                            requestCode == REQUEST_CODE_PICK_DIR_EXPORT
                    ) {
                pathExtraKey = "ua.com.vassiliev.androidfilebrowser.directoryPathRet";
            }
            // Canceled picks do nothing here; with RESULT_OK, data is expected to be non-null.
            if (resultCode == Activity.RESULT_OK) {
                String newFile = data.getStringExtra(pathExtraKey);
                // Both a picked file and a picked import folder go to the importer; only the
                // export directory code goes to the exporter.
                if(requestCode == REQUEST_CODE_PICK_DIR_IMPORT || requestCode == REQUEST_CODE_PICK_FILE) {
                    // Extensions and title are read from the returned data, not from the request,
                    // so they are present only when the file browser echoes them back.
                    callImportMusic(newFile,
                                    data.getStringArrayListExtra("extensions"),
                                    data.getStringExtra("title"));
                } else if (requestCode == REQUEST_CODE_PICK_DIR_EXPORT) {
                    callExportMusic(newFile,
                                    data.getStringArrayListExtra("extensions"),
                                    data.getStringExtra("title"));
                }
            }
        }

        // Called for every code, so fragments and subclasses still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void callImportMusic(String folder, ArrayList<String> extensions, String title) {
        callBackupRestoreActivity(ImportMusicActivity.class, folder, extensions, title);
    }

    private void callExportMusic(String folder, ArrayList<String> extensions, String title) {
        callBackupRestoreActivity(ExportMusicActivity.class, folder, extensions, title);
    }

    /**
     * Common launcher for the import and export activities; the folder goes under uri, and title
     * and extensions are passed as given, even when null.
     */
    private void callBackupRestoreActivity(Class activity, String folder, ArrayList<String> extensions, String title) {
        Intent backupRestoreActivity = new Intent(this, activity);
        backupRestoreActivity.putExtra("uri", folder);
        backupRestoreActivity.putExtra("title", title);
        backupRestoreActivity.putStringArrayListExtra("extensions", extensions);
        startActivity(backupRestoreActivity);
    }

    /**
     * Faz com o que o tom seja alterado
     */
    protected void changeTon(Integer newTon, boolean byIndex) {
    }

    /**
     * Preference key read by getMainView; the stored int must equal one of the application's view
     * constants.
     */
    private static final String MAIN_VIEW = "mainView";

    private int getMainView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the artist list when no main view has been saved; the result is compared
        // against the application's view constants.
        return prefs.getInt(MAIN_VIEW, RepertorioCifrasApplication.ARTIST_LIST_MAIN_VIEW);
    }

    /**
     * Both checks read preferences each time they are called, so a change to the main view setting
     * applies without restarting the activity.
     */
    public boolean isMainViewUserList() {
        return isMainViewValue(RepertorioCifrasApplication.USER_LIST_MAIN_VIEW);
    }

    public boolean isMainViewArtistList() {
        return isMainViewValue(RepertorioCifrasApplication.ARTIST_LIST_MAIN_VIEW);
    }


    private boolean isMainViewValue(int value) {
        return getMainView() == value;
    }

    protected void openPreference() {
        startActivity(new Intent(this, PrefsActivity.class));
    }

    /**
     * Search and create items are always on the toolbar; the others show only when there is room.
     */
    protected void addMenuSearch(Menu menu) {
        this.menuSearch = menu.add(Menu.NONE, R.id.item_menu_search, Menu.NONE, getString(R.string.titleSearch));
        this.menuSearch.setIcon(R.drawable.ic_menu_search_white);
        MenuItemCompat.setShowAsAction(menuSearch, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    protected void addMenuPrefs(Menu menu) {
        MenuItem menuPrefs = menu.add(Menu.NONE, R.id.item_menu_prefs, Menu.NONE, getString(R.string.titlePrefs));
        menuPrefs.setIcon(R.drawable.ic_menu_settings_white);
        MenuItemCompat.setShowAsAction(menuPrefs, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuPlay(Menu menu) {
        // Items added with only a title have no distinct id, so onOptionsItemSelected can
        // recognize them only by title.
        MenuItem menuPlay = menu.add(getString(R.string.buttonPlay));
        menuPlay.setIcon(android.R.drawable.ic_media_play);
        MenuItemCompat.setShowAsAction(menuPlay, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuPlayAndListen(Menu menu) {
        MenuItem menuPlayAndListen = menu.add(getString(R.string.buttonPlayAndListen));
        menuPlayAndListen.setIcon(android.R.drawable.ic_media_rew);
        MenuItemCompat.setShowAsAction(menuPlayAndListen, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuIncreaseFont(Menu menu) {
        MenuItem menuIncreaseFont = menu.add(getString(R.string.titleIncreasesFont));
        menuIncreaseFont.setIcon(android.R.drawable.ic_menu_add);
        MenuItemCompat.setShowAsAction(menuIncreaseFont, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuHelp(Menu menu) {
        MenuItem menuHelp = menu.add(getString(R.string.titleHelp));
        menuHelp.setIcon(android.R.drawable.ic_menu_help);
        MenuItemCompat.setShowAsAction(menuHelp, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuEdit(Menu menu) {
        MenuItem menuEdit = menu.add(getString(R.string.titleEditMusic));
        menuEdit.setIcon(android.R.drawable.ic_menu_edit);
        MenuItemCompat.setShowAsAction(menuEdit, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuSave(Menu menu) {
        MenuItem menuSave = menu.add(Menu.NONE, R.id.item_menu_save, Menu.NONE, getString(R.string.buttonSave));
        menuSave.setIcon(R.drawable.ic_menu_save_content);
        MenuItemCompat.setShowAsAction(menuSave, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuCancel(Menu menu) {
        MenuItem menuCancel = menu.add(Menu.NONE, R.id.item_menu_cancel, Menu.NONE, getString(R.string.buttonCancel));
        menuCancel.setIcon(R.drawable.ic_menu_close_box_white);
        MenuItemCompat.setShowAsAction(menuCancel, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    protected void addMenuCreateItem(Menu menu) {
        MenuItem menuCreateCifra = menu.add(Menu.NONE, R.id.item_menu_create_item, Menu.NONE, getString(R.string.titleCreateItem));
        menuCreateCifra.setIcon(R.drawable.ic_menu_plus_box_outline_white);
        MenuItemCompat.setShowAsAction(menuCreateCifra, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }


    /**
     * Adds the contextual items in a fixed order, skipping any whose string resource id appears in
     * menusItensHide; a null array hides nothing.
     */
    protected Menu addContextualMenu(Menu menu, int[] menusItensHide) {
        if(menusItensHide == null) {
            menusItensHide = new int[0];
        }
        List<Integer> itensToHide = new ArrayList<Integer>();
        // Boxed into a list so contains can be used; duplicate ids in the array have no further
        // effect.
        for(int stringId : menusItensHide) {
            itensToHide.add(stringId);
        }


        // Only this item is kept in a field, so setVisibleCreateList can toggle it later.
        if(!itensToHide.contains(R.string.createList)) {
            this.createList = menu.add(getString(R.string.createList));
        }
        if(!itensToHide.contains(R.string.titlePlayList)) {
            menu.add(getString(R.string.titlePlayList));
        }

        if(!itensToHide.contains(R.string.titlePlayAndListenList)) {
            menu.add(getString(R.string.titlePlayAndListenList));
        }

        if(!itensToHide.contains(R.string.titleOrderList)) {
            menu.add(getString(R.string.titleOrderList));
        }

        if(!itensToHide.contains(R.string.buttonPlay)) {
            menu.add(getString(R.string.buttonPlay));
        }
        if(!itensToHide.contains(R.string.buttonPlayAndListen)) {
            menu.add(getString(R.string.buttonPlayAndListen));
        }
        if(!itensToHide.contains(R.string.automaticScrolling)) {
            menu.add(getString(R.string.automaticScrolling));
        }
        if(!itensToHide.contains(R.string.buttonUnlink)) {
            menu.add(getString(R.string.buttonUnlink));
        }
        if(!itensToHide.contains(R.string.titleEditMusic)) {
            menu.add(getString(R.string.titleEditMusic));
        }
        if(!itensToHide.contains(R.string.titleTonChance)) {
            menu.add(getString(R.string.titleTonChance));
        }
        if(!itensToHide.contains(R.string.buttonIncreaseHalfTon)) {
            menu.add(getString(R.string.buttonIncreaseHalfTon));
        }
        if(!itensToHide.contains(R.string.buttonDecreaseHalfTon)) {
            menu.add(getString(R.string.buttonDecreaseHalfTon));
        }
        if(!itensToHide.contains(R.string.addInList)) {
            menu.add(getString(R.string.addInList));
        }
        if(!itensToHide.contains(R.string.sendEmail)) {
            menu.add(getString(R.string.sendEmail));
        }
        if(!itensToHide.contains(R.string.titleShare)) {
            menu.add(getString(R.string.titleShare));
        }
        if(!itensToHide.contains(R.string.buttonView)) {
            menu.add(getString(R.string.buttonView));
        }
        if(!itensToHide.contains(R.string.titlePrefs)) {
            menu.add(getString(R.string.titlePrefs));
        }
        if(!itensToHide.contains(R.string.titleHelp)) {
            menu.add(getString(R.string.titleHelp));
        }
        return menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes at once rather than calling onHomeButtonPressed, so subclasses
        // that override that hook do not change the arrow.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
        }
        else if(item.getTitle().equals(getString(R.string.app_name))) {
            onHomeButtonPressed();
        } else if(item.getTitle().equals(getString(R.string.titleSearch))) {
            openSeachDialog();
        } else if(item.getTitle().equals(getString(R.string.titleImport))) {
            importMusic();
        } else if(item.getTitle().equals(getString(R.string.titlePlayList))) {
            playList();
        } else if(item.getTitle().equals(getString(R.string.titlePlayAndListenList))) {
            playAndListenList();
        } else if(item.getTitle().equals(getString(R.string.titlePrefs))) {
            openPreference();
        } else if(item.getTitle().equals(getString(R.string.titleHelp))){
            openHelp();
        } else if(item.getTitle().equals(getString(R.string.titleDelete))){
            delete();
        } else if(item.getTitle().equals(getString(R.string.buttonView))){
            viewOnline();
        } else if(item.getTitle().equals(getString(R.string.buttonPlay))){
            playMusic();
        } else if(item.getTitle().equals(getString(R.string.buttonStop))){
            stopMusic();
        } else if(item.getTitle().equals(getString(R.string.buttonIncreaseHalfTon))){
            increaseHalfTon();
        } else if(item.getTitle().equals(getString(R.string.buttonDecreaseHalfTon))){
            decreaseHalfTon();
        } else if(item.getTitle().equals(getString(R.string.automaticScrolling))){
            changeScroll();
        } else if(item.getTitle().equals(getString(R.string.titleAbout))){
            openAbout();
        } else if(item.getTitle().equals(getString(R.string.titleShare))){
            share();
        } else if(item.getTitle().equals(getString(R.string.titleSendMusic))){
            sendMusic();
        } else if(item.getTitle().equals(getString(R.string.titleTonChance))){
            changeTon();
        } else if(item.getTitle().equals(getString(R.string.titleEditMusic))){
            editMusic();
        } else if(item.getTitle().equals(getString(R.string.titleExport))){
            exportMusic();
        } else if(item.getTitle().equals(getString(R.string.createList))){
            createList();
        } else if(item.getTitle().equals(getString(R.string.addInList))){
            addInList();
        } else if(item.getTitle().equals(getString(R.string.titleSocialNetwork))){
            openSocialNetworkDialog();
        } else if(item.getTitle().equals(getString(R.string.titleOrderList))){
            orderList();
        } else if(item.getTitle().equals(getString(R.string.buttonUnlink))){
            unlink();
        } else if(item.getTitle().equals(getString(R.string.buttonPlayAndListen))){
            playAndListen();
        } else if(item.getTitle().equals(getString(R.string.titleLetras))){
            openLetras();
        } else if(item.getTitle().equals(getString(R.string.titleCreateItem))) {
            // The same create item makes a song when the main view is the artist list and a user
            // list otherwise.
            if(isMainViewArtistList()) {
                createCifra();
            } else {
                createList();
            }

        } else if(item.getTitle().equals(getString(R.string.buttonSave))) {
            onSave();

        } else if(item.getTitle().equals(getString(R.string.buttonCancel))) {
            onCancel();

        } else if(item.getTitle().equals(getString(R.string.sendEmail))) {
                onSendEmail();
        } else {
            // Unmatched items go to the framework, and its result is returned; every matched
            // branch returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    protected void onSendEmail() {
    }

    protected void onCancel() {
    }

    protected void onSave() {
    }

    /**
     * Builds the create-song dialog; OnCreateMusic validates the two fields and calls
     * createCifra(String, String) when OK is pressed.
     */
    private void createCifra() {
        LayoutInflater inflater = getLayoutInflater();
        final EditText artistName;
        final EditText songName;
        final View view = inflater.inflate(R.layout.createcifradialog, null);
        artistName = (EditText) view.findViewById(R.id.editTextArtistName);
        songName = (EditText) view.findViewById(R.id.editTextMusicName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.titleCreateCifra));
        builder.setPositiveButton(R.string.ok, new OnCreateMusic(artistName, songName));
        builder.setNegativeButton(R.string.buttonCancel,
                                  null);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads and trims both fields at click time; the song name is checked before the artist, so
     * with both empty only the song name error appears.
     */
    class OnCreateMusic implements DialogInterface.OnClickListener {
        EditText artistName;
        EditText songName;
        public OnCreateMusic(EditText artistName,
                             EditText songName) {
            this.artistName = artistName;
            this.songName = songName;
        }
        public void onClick(DialogInterface arg0, int arg1) {
            String songNameString = songName.getText().toString().trim();
            String artistNameString = artistName.getText().toString().trim();
            // The null checks never fail, since toString returns a string; emptiness after
            // trimming is what rejects input.
            if(songNameString != null && !songNameString.equals("")) {
                if(artistNameString != null && !artistNameString.equals("")) {
                    Long musicId = createCifra(artistNameString, songNameString);
                    // Null from createCifra means an identical song already exists, so only the
                    // duplicate toast is shown.
                    if(musicId == null) {
                        Toast.makeText(BaseActivity.this, R.string.duplicatedMusic, Toast.LENGTH_LONG).show();
                    } else {
                        // The subclass hook receives the new id only when a row was inserted.
                        afterCreateCifraManual(musicId);
                    }
                } else {
                    Toast.makeText(BaseActivity.this, R.string.erroArtistNameEmpty, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(BaseActivity.this, R.string.erroSongNameEmpty, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A null message falls back to the generic paid-only text; the upgrade button opens the paid
     * app's store page and finishes this activity.
     */
    protected void showOnlyProMessage(String title, String message) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        if(message == null) {
            builder.setMessage(getString(R.string.onlyProFuncionality));
        } else {
            builder.setMessage(message);
        }

        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.proVersion),
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          // Same store-first, web-fallback pattern as
                                          // openMarketURL, written inline so finish can follow in
                                          // both branches.
                                          try {
                                              Intent intent = new Intent(Intent.ACTION_VIEW);
                                              intent.setData(Uri.parse(CIFRAS_PRO_MARKET_URL));
                                              startActivity(intent);
                                              BaseActivity.this.finish();
                                          } catch(Exception e) {
                                              Intent intent = new Intent(Intent.ACTION_VIEW);
                                              intent.setData(Uri.parse(CIFRAS_PRO_URL));
                                              startActivity(intent);
                                              BaseActivity.this.finish();
                                          }
                                      }
                                  });
        builder.setNegativeButton(getString(R.string.contineFree),
                                  new DialogInterface.OnClickListener()
                                  {
                                      public void onClick(DialogInterface dialog, int which)
                                      {
                                          dialog.dismiss();
                                      }
                                  });
        AlertDialog alert = builder.create();
        alert.show();
    }


    public void showOkAlertBuilder(String title, String message) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // False when there is no active network, when getActiveNetworkInfo returns null, or when
        // the network exists but is not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Ads depend only on whether the application reports the free version.
     */
    private boolean isShowAdd() {
        return application.isFreeVersion();
    }

    /**
     * Loads a banner only in the free version and only when a subclass returns a non-zero view id
     * from getAddViewId; the default 0 skips ads entirely.
     */
    protected void startAdd() {
        if(isShowAdd()) {
            int idView = getAddViewId();
            if(idView != 0) {
                // The id must belong to an AdView in the current layout, otherwise the cast or the
                // loadAd call fails.
                AdView mAdView = (AdView) findViewById(idView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                LinearLayout layoutAdd = getLayoutAdd();
                // The container is made visible only after loadAd has been requested, and only
                // when a subclass returns one from getLayoutAdd.
                if(layoutAdd != null) {
                    layoutAdd.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected LinearLayout getLayoutAdd() {
        return null;
    }


    protected int getAddViewId() {
        return 0;
    }


    /**
     * Request codes 0 and 1 label the read and write requests; onRequestPermissionsResult switches
     * on them.
     */
    private void verifyCardPermission() {
        verifyPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        verifyPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);

    }

    private void verifyPermission(String permission, int requestCode) {
        // Nothing is requested when the permission is already granted, so calling this repeatedly
        // is harmless.
        if (ContextCompat.checkSelfPermission(this,
                                              permission)
                != PackageManager.PERMISSION_GRANTED) {

            // After a denial that calls for an explanation, the reason is shown and the permission
            // is asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                    permission)) {
                Toast.makeText(this, R.string.messageStoragePermission, Toast.LENGTH_LONG).show();
            }
            // The request is made whether or not the rationale toast was shown, so the system
            // dialog appears on every call while the permission is missing.
            ActivityCompat.requestPermissions(this,
                                              new String[]{permission},
                                              requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 0 and 1 match the read and write requests from verifyCardPermission; each case
        // checks that at least one result exists before reading index 0.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
            case 1: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }

        }

    }

}
