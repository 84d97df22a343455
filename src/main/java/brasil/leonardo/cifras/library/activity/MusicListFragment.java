/*
 * Shows the music rows of a database cursor in either a ListView or a GridView, both kept inside a
 * ViewSwitcher. The chosen view type is saved in shared preferences. updateContent is the single
 * reload path. It runs on resume and after every edit, picks a cursor based on whether the host
 * activity is in artist mode or user-list mode, sets the toolbar title and empty message, rebuilds
 * arrayIds, and passes the cursor to the adapter of the visible view. Click handlers and the
 * user-list reorder actions read arrayIds by adapter position, so updateContent must have run
 * before they fire. Reorders write a new id order through data.updateListUser and then reload.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.activity.interfaces.MusicFragmentListenerInterface;
import brasil.leonardo.cifras.library.adapter.ResultAdapter;
import brasil.leonardo.cifras.library.animation.Animations;
import brasil.leonardo.cifras.library.application.RepertorioCifrasApplication;
import brasil.leonardo.cifras.library.db.StatusData;

public class MusicListFragment extends Fragment {

    public static final int ORDER_MUSIC_NAME_ASC = 0;
    public static final int ORDER_MUSIC_NAME_DESC = 1;
    Long idMusic;
    String itemParentName;
    String parentItem;
    /**
     * Music ids in the same order as the cursor rows, so arrayIds[pos] is the id shown at adapter
     * position pos; it is rebuilt by updateListMusicId on every reload.
     */
    long[] arrayIds;
    /**
     * Whichever of lv or gv is currently shown; updateAdapter and updateButtonChangeView branch on
     * its runtime type.
     */
    AbsListView atualView;
    ListView lv;
    GridView gv;
    ViewSwitcher switcher;
    StatusData data;
    RepertorioCifrasApplication repertorioApplication;
    ImageView buttonChangeView;
    /**
     * The cursor last loaded by updateContent, shared by both adapters and closed in onDestroy.
     */
    Cursor cursor;
    LinearLayout listViewLinearLayout;
    CategoryFragment categoryFragment;
    TextView nameListText;
    TextView noMusicMessage;
    ResultAdapter adapterList;
    ResultAdapter adapterGrid;
    /**
     * Column names bound, by index, to the row view ids in TO: music_name goes to itemRowMusic and
     * provider goes to itemRowProviderMusic.
     */
    static final String[] FROM = new String[]{"music_name", "provider"};
    static final int[] TO = new int[]{R.id.itemRowMusic, R.id.itemRowProviderMusic};
    /**
     * Last sort order chosen, one of ORDER_MUSIC_NAME_ASC or ORDER_MUSIC_NAME_DESC; onResume
     * passes it back to updateContent so a returning screen keeps its order.
     */
    private int atualOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.listmusic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        repertorioApplication = (RepertorioCifrasApplication) getActivity().getApplication();
        data = repertorioApplication.getStatusData();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            parentItem = bundle.getString("parentItem");
        }
        buttonChangeView = (ImageView) getActivity().findViewById(R.id.buttonChangeView);
        switcher = (ViewSwitcher) getActivity().findViewById(R.id.switcherListMusic);
        // Both adapters are built from the cursor field as it stands now; their real rows arrive
        // when onResume calls updateContent, which ends in updateAdapter.
        adapterList = new ResultAdapter(getActivity(), R.layout.rowmusic, cursor, FROM, TO);
        adapterGrid = new ResultAdapter(getActivity(), R.layout.rowgridmusic, cursor, FROM, TO);
        createListView();
        createGridView();
        // Must follow createListView and createGridView, because selectViewGroup assigns atualView
        // to lv or gv and those must already be set.
        selectViewGroup();
        atualOrder = ORDER_MUSIC_NAME_ASC;
        listViewLinearLayout = (LinearLayout) getActivity().findViewById(R.id.listMusicLinearLayout);

        categoryFragment = (CategoryFragment) getFragmentManager().
                findFragmentById(R.id.flistCategory);
        noMusicMessage = (TextView) getActivity().findViewById(R.id.noMusicMessage);

        checkAdd();

        ((MainActivity) getActivity()).initializeSimpleToolBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers an action, but true is returned for every item, so the
        // fragment consumes all option selections.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
        }
        return true;
    }

    private void checkAdd() {
        ((MainActivity) getActivity()).startAdd();
    }

    private void createGridView() {
        gv = (GridView) getActivity().findViewById(R.id.gridViewListMusic);
        gv.setOnItemClickListener(new OnMusicClickItem());
        gv.setOnItemLongClickListener(new MusicOnItemLongClickListener());
        gv.setAdapter(adapterGrid);
    }

    private void createListView() {
        lv = (ListView) getActivity().findViewById(R.id.listViewListMusic);
        lv.setOnItemClickListener(new OnMusicClickItem());
        lv.setOnItemLongClickListener(new MusicOnItemLongClickListener());
        lv.setAdapter(adapterList);
    }

    class OnButtonOrderListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            onButtonOrder(view);
        }
    }

    public void onButtonOrderListUp(int position) {
    }

    class MusicOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * Position and id are copied into fields because the dialog callbacks run after
         * onItemLongClick has returned and must still know which row was pressed.
         */
        private int pos;
        private long id;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

            this.pos = pos;
            // The id comes from arrayIds rather than from the adapter's id argument, keeping it
            // consistent with the order that updateListMusicId built.
            this.id = arrayIds[pos];

            final CharSequence[] itemsMusicArtist = {getString(R.string.open),
            getString(R.string.addInList),
            getString(R.string.titleDelete)};
            final CharSequence[] itemsMusicUserList = {getString(R.string.open),
            getString(R.string.titleRemoveMusic),
            getString(R.string.titleUp),
            getString(R.string.titleDown),
            getString(R.string.titleTop),
            getString(R.string.titleBottom)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(getString(R.string.optionChoose));

            // The artist-mode menu offers open, add to a list and delete, while the user-list mode
            // adds the four move actions; if neither mode applies, the dialog has no items.
            if (((BaseActivity) getActivity()).isMainViewArtistList()) {
                builder.setItems(itemsMusicArtist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        CharSequence itemSelected = itemsMusicArtist[item];

                        // The choice is found by comparing its label with the resource strings,
                        // not by index, so reordering the arrays does not change which action
                        // runs.
                        if (itemSelected.toString().equals(getString(R.string.open))) {
                            openMusic(MusicOnItemLongClickListener.this.id);
                        } else if (itemSelected.toString().equals(getString(R.string.titleDelete))) {
                            MusicListFragment.this.delete(MusicOnItemLongClickListener.this.id);
                        } else if (itemSelected.toString().equals(getString(R.string.addInList))) {
                            MusicListFragment.this.addInList(MusicOnItemLongClickListener.this.id);
                        }
                    }
                });
            } else if (((BaseActivity) getActivity()).isMainViewUserList()) {
                builder.setItems(itemsMusicUserList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        CharSequence itemSelected = itemsMusicUserList[item];

                        if (itemSelected.toString().equals(getString(R.string.open))) {
                            openMusic(MusicOnItemLongClickListener.this.id);
                        } else if (itemSelected.toString().equals(getString(R.string.titleRemoveMusic))) {
                            MusicListFragment.this.delete(MusicOnItemLongClickListener.this.id);
                        } else if (itemSelected.toString().equals(getString(R.string.titleUp))) {
                            MusicListFragment.this.upMusicInUserList(MusicOnItemLongClickListener.this.pos);
                        } else if (itemSelected.toString().equals(getString(R.string.titleDown))) {
                            MusicListFragment.this.downMusicInUserList(MusicOnItemLongClickListener.this.pos);
                        } else if (itemSelected.toString().equals(getString(R.string.titleTop))) {
                            MusicListFragment.this.toTopMusicInuserList(MusicOnItemLongClickListener.this.pos);
                        } else if (itemSelected.toString().equals(getString(R.string.titleBottom))) {
                            MusicListFragment.this.toBottomMusicInuserList(MusicOnItemLongClickListener.this.pos);
                        }
                    }
                });
            }

            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
    }

    /**
     * Flips between list and grid. atualView is changed before updateAdapter so the newly shown
     * view gets the current cursor, because updateAdapter only refreshes the adapter of the
     * visible view.
     */
    public void onChangeView(View view) {
        int typePreference;
        if (atualView instanceof ListView) {
            atualView = gv;
            typePreference = RepertorioCifrasApplication.TYPE_GRID;
            updateAdapter();
            switcher.showNext();
            updateButtonChangeView();
        } else {
            atualView = lv;
            typePreference = RepertorioCifrasApplication.TYPE_LIST;
            updateAdapter();
            switcher.showPrevious();
            updateButtonChangeView();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        // commit writes synchronously, so the next selectViewGroup reads this choice when the
        // fragment is recreated.
        prefs.edit().putInt("listTypePreference", typePreference).commit();
    }

    private void updateButtonChangeView() {
        if (atualView instanceof ListView) {
            buttonChangeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_grid));
        } else {
            buttonChangeView.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_list));
        }
    }

    private void selectViewGroup() {
        int typeList;

        typeList = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication()).
                getInt("listTypePreference", 1);
        // A stored value of 2 shows the grid by advancing the switcher one child. Anything else,
        // including the default of 1 when nothing is stored, keeps the list that the switcher
        // shows first.
        switch (typeList) {
            case 2:
                atualView = gv;
                switcher.showNext();
                break;
            case 1:
                atualView = lv;
                break;

            default:
                atualView = lv;
        }

        updateButtonChangeView();
    }

    /**
     * Only one adapter is refreshed per call, so the hidden view keeps its older cursor until it
     * becomes visible again.
     */
    private void updateAdapter() {

        if (atualView instanceof ListView) {

            if (adapterList != null) {

                adapterList.changeCursor(cursor);
                adapterList.notifyDataSetChanged();
            }
        } else {

            if (adapterGrid != null) {

                adapterGrid.changeCursor(cursor);
                adapterGrid.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume with the remembered parent and order, so changes made in other
        // activities, such as an edited music, show up on return.
        updateContent(parentItem, atualOrder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    public void openMusic(long id) {

        Intent intent = new Intent(getActivity(), ShowMusicActivity.class);
        intent.putExtra("idMusic", id);
        startActivityForResult(intent, 0);
    }

    /**
     * Stores the given order, writes it for the list named by parentItem, then reloads. The reload
     * rebuilds arrayIds from the refreshed cursor.
     */
    public void reorderList(long[] arrayIds) {
        this.arrayIds = arrayIds;
        long listId = data.getUserListIdByListName(parentItem);
        data.updateListUser(listId, arrayIds);
        updateContent(itemParentName, null);
    }

    /**
     * A null order leaves atualOrder unchanged and orderAsc stays true. For example, passing order
     * 1 sets orderAsc to false and atualOrder to ORDER_MUSIC_NAME_DESC. The user-list query takes
     * no order argument, so order only affects artist mode.
     */
    public void updateContent(String itemParent, Integer order) {

        boolean orderAsc = true;
        itemParentName = itemParent;
        if (order != null) {
            if (order == ORDER_MUSIC_NAME_DESC) {
                orderAsc = false;
                atualOrder = ORDER_MUSIC_NAME_DESC;
            } else {
                atualOrder = ORDER_MUSIC_NAME_ASC;
            }
        }

        // With no parent, artist mode loads every music, while other modes get an empty
        // MatrixCursor with the expected columns, so the adapters still receive a valid cursor
        // with zero rows.
        if (itemParent == null) {
            parentItem = null;
            if (((BaseActivity) getActivity()).isMainViewArtistList()) {
                cursor = data.getAllMusic(orderAsc);
            } else {
                cursor = new MatrixCursor(StatusData.DB_MUSIC_NAME_IDENTIFIER_COLUMNS);
            }
        } else {
            parentItem = itemParent;

            if (((BaseActivity) getActivity()).isMainViewArtistList()) {
                cursor = data.getAllMusicByArtist(itemParent, orderAsc);
            } else if (((BaseActivity) getActivity()).isMainViewUserList()) {
                cursor = data.getAllMusicByListName(parentItem);
            } else {
                // Having a parent while the activity is in neither mode is treated as an error,
                // and an exception is thrown.
                throw new NullPointerException();
            }
        }

        // The message is hidden first and shown again only by the branches below, so a previous
        // empty state never lingers after a reload.
        noMusicMessage.setVisibility(View.GONE);
        if (cursor != null) {
            // In artist mode, the toolbar shows the artist name, or the "all" string when there is
            // no artist filter.
            if (((BaseActivity) getActivity()).isMainViewArtistList()) {
                String artistaString = itemParent;
                if (artistaString == null) {
                    artistaString = getString(R.string.all);
                }
                ((MainActivity) getActivity()).setSimpleToolBarTitle(artistaString);
            } else if (itemParent == null) {
                // Outside artist mode, a null parent means no user list is selected, so a "no
                // list" message is shown instead of a title.
                noMusicMessage.setText(R.string.noListMessage);
                noMusicMessage.setVisibility(View.VISIBLE);
            } else if (((BaseActivity) getActivity()).isMainViewUserList()) {
                if (itemParent != null) {
                    ((MainActivity) getActivity()).setSimpleToolBarTitle(itemParent);
                }

                // A selected user list with zero rows shows the empty-music message.
                if (cursor.getCount() == 0) {
                    noMusicMessage.setText(R.string.noMusicMessage);
                    noMusicMessage.setVisibility(View.VISIBLE);
                } else {
                    noMusicMessage.setVisibility(View.GONE);
                }
            }
            updateListMusicId();
            updateAdapter();
        }
    }

    /**
     * Copies column 0 of every row into arrayIds in cursor order. For example, rows with ids 7, 3
     * and 9 give {7, 3, 9}. The cursor is left positioned after its last row.
     */
    private void updateListMusicId() {
        int i = 0;
        arrayIds = new long[cursor.getCount()];
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                arrayIds[i++] = cursor.getLong(0);
                cursor.moveToNext();
            }
        }
    }

    /**
     * Clears only parentItem, so the next deleteMusic or onResume reload uses a null parent and
     * falls back to the unfiltered view; itemParentName is left as it was.
     */
    public void setArtistExcluded() {
        parentItem = null;
    }

    protected void delete(long musicId) {
        // Stored in a field so the confirm button's callback, which runs later, knows which music
        // to act on. The cancel button resets it to null.
        this.idMusic = musicId;

        String message = "";
        if (((BaseActivity) getActivity()).isMainViewArtistList()) {
            message = getActivity().getString(R.string.messageExclude);
        } else if (((BaseActivity) getActivity()).isMainViewUserList()) {
            message = getActivity().getString(R.string.messageRemoveMusic);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Not cancelable, so the dialog can only close through yes or no, and idMusic is always
        // either consumed or cleared.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MusicListFragment.this.deleteMusic();
                        ((MusicFragmentListenerInterface) getActivity()).refreshOnDelete();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                idMusic = null;
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void deleteMusic() {
        // Null or non-positive ids skip the database call but still reload. Artist mode deletes
        // the music itself, while user-list mode only removes it from the list found by
        // parentItem.
        if (idMusic != null && idMusic > 0) {
            if (((BaseActivity) getActivity()).isMainViewArtistList()) {
                data.deleteMusic(idMusic);
            } else {
                long listId = data.getUserListIdByListName(parentItem);
                data.deleteMusicFromList(idMusic, listId);
            }
        }

        updateContent(parentItem, atualOrder);
    }

    /**
     * Offers ascending or descending order. The choice is matched by label text, the list is
     * reloaded with that order, and only the ListView is animated.
     */
    public void onButtonOrder(View view) {
        final CharSequence[] items = {getString(R.string.orderAsc), getString(R.string.orderDesc)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.orderby));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                CharSequence itemSelected = items[item];
                if (itemSelected.toString().equals(getString(R.string.orderAsc))) {
                    updateContent(parentItem, ORDER_MUSIC_NAME_ASC);
                    atualOrder = ORDER_MUSIC_NAME_ASC;
                    doOrderAnimation();
                } else if (itemSelected.toString().equals(getString(R.string.orderDesc))) {
                    updateContent(parentItem, ORDER_MUSIC_NAME_DESC);
                    atualOrder = ORDER_MUSIC_NAME_DESC;
                    doOrderAnimation();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Swaps the row with the one above it on a copy of arrayIds, saves the copy, and then reloads
     * so arrayIds is rebuilt from the database. For example, position 2 in {7, 3, 9} saves {7, 9,
     * 3}. Position 0 does nothing.
     */
    protected void upMusicInUserList(int position) {
        if (position > 0) {
            long newArrayIds[] = arrayIds.clone();
            long listId = data.getUserListIdByListName(parentItem);
            long valueIPosition = newArrayIds[position];
            long valueIPositionBefore = newArrayIds[position - 1];
            newArrayIds[position] = valueIPositionBefore;
            newArrayIds[position - 1] = valueIPosition;
            data.updateListUser(listId, newArrayIds);
            updateContent(itemParentName, null);
        }
    }

    protected void addInList(long id) {
        ((BaseActivity) getActivity()).addInList(id);
    }

    /**
     * Mirror of upMusicInUserList. For example, position 0 in {7, 3, 9} saves {3, 7, 9}. The last
     * position does nothing because it has no next row.
     */
    protected void downMusicInUserList(int position) {
        long newArrayIds[] = arrayIds.clone();
        if (position < newArrayIds.length - 1) {
            long listId = data.getUserListIdByListName(parentItem);
            long valueIPosition = newArrayIds[position];
            long valueIPositionAfter = newArrayIds[position + 1];
            newArrayIds[position] = valueIPositionAfter;
            newArrayIds[position + 1] = valueIPosition;
            data.updateListUser(listId, newArrayIds);
            updateContent(itemParentName, null);
        }
    }

    /**
     * Puts the chosen id in slot 0 and copies the others after it in their existing order. That is
     * why newPosition starts at 1. For example, position 2 in {7, 3, 9} saves {9, 7, 3}.
     */
    protected void toTopMusicInuserList(int position) {
        long newArrayIds[] = new long[arrayIds.length];
        int newPosition = 1;
        newArrayIds[0] = arrayIds[position];
        for (int i = 0; i < arrayIds.length; i++) {
            if (i != position) {
                newArrayIds[newPosition++] = arrayIds[i];
            }
        }
        long listId = data.getUserListIdByListName(parentItem);
        data.updateListUser(listId, newArrayIds);
        updateContent(itemParentName, null);
    }

    /**
     * Copies every other id first and then appends the chosen one. After the loop, newPosition
     * equals length minus one, which is the last slot. For example, position 0 in {7, 3, 9} saves
     * {3, 9, 7}.
     */
    protected void toBottomMusicInuserList(int position) {
        long newArrayIds[] = new long[arrayIds.length];
        int newPosition = 0;

        for (int i = 0; i < arrayIds.length; i++) {
            if (i != position) {
                newArrayIds[newPosition++] = arrayIds[i];
            }
        }

        newArrayIds[newPosition] = arrayIds[position];

        long listId = data.getUserListIdByListName(parentItem);
        data.updateListUser(listId, newArrayIds);
        updateContent(itemParentName, null);
    }

    private void doOrderAnimation() {
        lv.startAnimation(Animations.getAnimation(lv, Animations.VERY_SHORT_DEFAULT_DURATION, Animations.FADE_IN, 0, false, false));
    }

    class OnMusicClickItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Maps the clicked position to its music id through arrayIds; the same listener class
            // serves both the list and the grid.
            openMusic(arrayIds[pos]);
        }
    }

    /**
     * Returns the sort order last applied, ORDER_MUSIC_NAME_ASC or ORDER_MUSIC_NAME_DESC.
     */
    public int getAtualOrder() {
        return atualOrder;
    }

    protected void playList() {
        // Passes the ids in their current display order to the playlist screen; an empty list only
        // shows a toast.
        if (arrayIds.length > 0) {
            Intent intent = new Intent(getActivity(), PlayListMusicActivity.class);
            intent.putExtra("listMusic", arrayIds);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.messageListempty, Toast.LENGTH_LONG).show();
        }


    }

    protected void playAndListenList() {
        if (arrayIds.length > 0) {
            // Builds audio file paths index-aligned with arrayIds, so path i belongs to music id i
            // in the extras sent together.
            String audioFilePaths[] = new String[arrayIds.length];
            for (int i = 0; i < arrayIds.length; i++) {
                audioFilePaths[i] = data.getAudioFilePathByMusicId(arrayIds[i]);
            }

            Intent intent = new Intent(getActivity(), PlayListMusicActivity.class);
            intent.putExtra("listMusic", arrayIds);
            intent.putExtra("audioFilePaths", audioFilePaths);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.messageListempty, Toast.LENGTH_LONG).show();
        }
    }

    public void orderList() {
        // Opens the ordering screen only when the list has at least one music; otherwise nothing
        // happens.
        if (arrayIds != null && arrayIds.length != 0) {
            Intent intent = new Intent(getActivity(), OrderListActivity.class);
            intent.putExtra("arrayIds", arrayIds);
            startActivityForResult(intent, 0);
        }
    }

}
