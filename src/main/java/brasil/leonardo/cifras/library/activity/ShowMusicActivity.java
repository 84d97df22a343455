/*
 * Shows one stored chord sheet and the actions the user can run on it: sizing and colouring the
 * text, transposing, editing, deleting, sharing, e-mailing, opening it online or on YouTube, and
 * starting playback. The song id comes from the launching intent, and the fields inherited from
 * MusicActivity hold the text. Transposition finds the notes, shifts them, rewrites the chord
 * lines in music, then rebuilds musicText and redraws through startText. Results from the tone
 * dialog, the edit screen and the file browser come back through onActivityResult, which either
 * reloads the song or starts PlayOneMusicActivity.
 */
package brasil.leonardo.cifras.library.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import brasil.leonardo.cifras.library.R;
import brasil.leonardo.cifras.library.adapter.Item;
import brasil.leonardo.cifras.library.adapter.ItemAdapter;
import brasil.leonardo.cifras.library.androidfilebrowser.FileBrowserActivity;
import brasil.leonardo.cifras.library.entity.Note;
import brasil.leonardo.cifras.library.entity.Providers;
import brasil.leonardo.cifras.library.util.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShowMusicActivity extends MusicActivity implements ItemAdapter.ItemListener {

    BottomSheetBehavior behavior;

    TextView musicTextView;

    public static final float MIN_TEXT_SIZE = 8.0f;
    public static final float MAX_TEXT_SIZE = 60.0f;

    Button buttonOkSize;

    ImageView logoSource;
    ImageView buttonPlayAndListen;
    ImageView buttoDecreaseFont;
    ImageView buttonIncreaseFont;
    ImageView buttonPlay;
    /**
     * Count of text lines that fit in the visible part of the music TextView; it is computed after
     * layout by getScreenSizes and sent to PlayOneMusicActivity.
     */
    int linesVisible;
    private ItemAdapter mAdapter;
    private BottomSheetDialog mBottomSheetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showmusic);
        initializeSimpleToolBar();
        // Without an "idMusic" extra the id is -1, and the screen shows a fixed message instead of
        // loading song data.
        idMusic = getIntent().getLongExtra("idMusic", -1);
        if (idMusic != -1) {
            initializeMusicInformation();
            updateMusicText();
        } else {
            musicText = "Cifra n\ufffdo encontrada";  //Quando faltam elementos textuais: mensagem visualizada em substitui\uffa6\ufffao

        }

        configureBottomSheet();
    }

    private void configureBottomSheet() {
    }

    /**
     * Builds a fixed list of four items that share one icon and carry numbered labels.
     */
    public List<Item> createItems() {
        List<Item> items = new ArrayList<>();
        items.add(new Item(R.drawable.music,"Item 1"));
        items.add(new Item(R.drawable.music,"Item 2"));
        items.add(new Item(R.drawable.music,"Item 3"));
        items.add(new Item(R.drawable.music,"Item 4"));

        return items;
    }

    @Override
    public void onItemClick(Item item) {
    }

    /**
     * musicText is always the current music plus two trailing newlines, and the toolbar is reset
     * with the song and artist names.
     */
    private void updateMusicText() {
        musicText = music + "\n\n";
        simpleToolbar.setSubtitle(artistName);
        simpleToolbar.setTitle(musicName);
        setSupportActionBar(simpleToolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startText();
    }

    /**
     * Runs on every resume and after each change to text, tone or edit; it lays out the text, then
     * applies the stored font size and the stored colours.
     */
    public void startText() {

        musicTextView = (TextView) findViewById(R.id.musicText);
        getScreenSizes(musicTextView);
        //Cifra
        setMusicText(musicText, musicTextView);  //envia cifra(somente cifra) e TextView para metodo modificar e colorir

        setTextSize(fontSize);
        musicTextView.setTextColor(getColorFont());

        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutOneColumn);
        layout.setBackgroundResource(getColorBackground());

    }

    /**
     * The size can only be measured after layout, so a one-shot global layout listener is
     * registered; it removes itself on its first call. Example: a visible height of 1200 px with
     * 20 px top and 20 px bottom padding and a 58 px line height gives 1160 / 58 = 20 visible
     * lines.
     */
    private void getScreenSizes(TextView textView) {
        if (textView != null) {

            final TextView temp = textView;
            ViewTreeObserver vto = temp.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = temp.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    // getLayout() is null until the text has been laid out; in that case
                    // linesVisible keeps its previous value.
                    if (temp.getLayout() != null) {
                        int viewSize = temp.getHeight();
                        int paddingTop = temp.getTotalPaddingTop();
                        int paddingBottom = temp.getTotalPaddingBottom();
                        int lineHeight = temp.getLineHeight();
                        int paddingRigth = temp.getTotalPaddingRight();
                        int paddingLeft = temp.getTotalPaddingLeft();
                        int lineWhidt = temp.getWidth();  //PROTOTIPO CALCULA TAMANHO DA LINHA DO ESPAÃ‡O DE TEXTO.
                        int allPadings = paddingRigth + paddingLeft;
                        float fontSize = temp.getTextSize();
                        int lineSize = lineWhidt - allPadings;

                        Rect rectangle = new Rect();
                        // Only the on-screen part of the view counts, so the line count is based
                        // on the visible rectangle, not on the full view height.
                        temp.getLocalVisibleRect(rectangle);
                        int h = rectangle.height();
                        int visibleSize = h - paddingTop - paddingBottom;
                        linesVisible = visibleSize / lineHeight;

                        String data = temp.getText().toString();
                        int number = temp.getPaint().breakText(data, 0, data.length(), true, temp.getWidth(),
                                null);

                        System.out.println("number =" + number);
                    }
                }
            });
        }
    }

    /**
     * The size is applied in scaled pixels and also kept in fontSize, so later steps of one unit
     * and the value stored for the song stay consistent.
     */
    private void setTextSize(float textSize) {
        fontSize = textSize;
        musicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    }

    @Override
    protected void viewOnline() {
        // The stored page URL is opened in the browser with campaign query parameters appended.
        String url = statusData.getURLTextByMusicId(idMusic);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url + "?utm_source=android&utm_medium=link&utm_campaign=cifras-leo"));
        startActivity(browserIntent);
    }

    @Override
    protected void share() {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String fonte;

        // A link to the source site is added only when the song's provider is a website; otherwise
        // the share text has no source line.
        if (Providers.isSiteProvider(provider)) {
            fonte = getString(R.string.goToTheMusic) + " http://" + Providers.getURL(provider);
        } else {
            fonte = "";
        }

        String shareBody = getString(R.string.shareBody)
                + " \"" + musicName + "\" " + getString(R.string.by) + " \""
                + artistName + "\" " + getString(R.string.using) + " \""
                + getString(R.string.app_name) + "\".\n\n" + getString(R.string.downloadTheApp) + " http://goo.gl/PMvwN\n" + fonte;

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.shareSubject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareTitle)));

    }

    @Override
    protected void delete() {

        // The dialog cannot be dismissed by tapping outside it. Choosing yes deletes the song,
        // returns RESULT_CODE_EXCLUDE to the caller and closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.messageExclude)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteMusic(idMusic);
                        setResult(RESULT_CODE_EXCLUDE);
                        finish();

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * filePath is used only together with one of the flags: playAudio sends it as the audio file
     * to play, recordAudio sends it as the folder to record into. Calling with null and both flags
     * false plays the text only. The text size is sent in pixels, because getTextSize returns
     * pixels.
     */
    protected void playMusic(String filePath, boolean playAudio, boolean recordAudio) {

        TextView txtView = (TextView) findViewById(R.id.musicText);
        int viewSize = txtView.getBottom();
        Intent intent = new Intent(this, PlayOneMusicActivity.class);
        intent.putExtra("musicText", musicText);
        intent.putExtra("idMusic", idMusic);
        intent.putExtra("viewSize", viewSize);
        intent.putExtra("textSize", txtView.getTextSize());
        intent.putExtra("linesVisible", linesVisible);

        //The audio will play
        if (filePath != null && playAudio) {
            intent.putExtra("audioFilePath", filePath);
        }

        //The music will play and recorded at the directory
        if (filePath != null && recordAudio) {
            intent.putExtra("pathToRecord", filePath);
        }
        startActivity(intent);
    }

    /**
     * Rewrites the chord lines of music from the transposed notes. The notes of one line must
     * arrive one after another, each carrying a 1-based line number and a column. A line is
     * written back only when the line number changes, so the last group is written after the loop.
     */
    private void modifyMusic() {

        if (notas != null && !notas.isEmpty()) {

            List<String> musicTextList = new ArrayList<String>(Arrays.asList(music.split("\\n")));

            int numLinhaAnterior = 0;
            int numNovaLinha;
            StringBuilder novaLinha = new StringBuilder();
            int posicao = 0;
            for (Note note : notas) {

                numNovaLinha = note.getLinha();
                // incluir linha na lista
                if (numNovaLinha != numLinhaAnterior) {
                    // The value 0 marks that no line has been collected yet, so nothing is written
                    // for the first note.
                    if (numLinhaAnterior > 0) {
                        String novoTexto = novaLinha.toString();
                        // Lines that begin with "Intro" or "Tom" keep their label and get the
                        // chords trimmed after it, instead of keeping column alignment.
                        if (musicTextList.get(numLinhaAnterior - 1).startsWith("Intro")) {
                            novoTexto = "Intro: " + novoTexto.trim();
                        }
                        else if (musicTextList.get(numLinhaAnterior - 1).startsWith("Tom")) {
                            novoTexto = "Tom: " + novoTexto.trim();
                        }
                        musicTextList.set(numLinhaAnterior - 1, novoTexto);
                    }
                    // aloca nova linha
                    novaLinha = new StringBuilder();
                    posicao = 0;
                }

                //limpa string e coloca a nova nota nova
                int inicioRelativo = note.getPosicaoInicioRelativo();
                // Keeps chords from overlapping. If a note would start at or before the current
                // end of the line, it is pushed one column past that end. Example: "G" at column 0
                // gives "G " and position 2; then "Em" at column 1 moves to column 3, one space is
                // padded, and the line becomes "G  Em ".
                if (posicao != 0 && inicioRelativo <= posicao) {
                    inicioRelativo = posicao + 1;
                }
                for (int i = posicao; i < inicioRelativo; i++) {
                    novaLinha.append(" ");
                }

                novaLinha.append(note.getSimbolo() + " ");
                posicao = novaLinha.length();

                numLinhaAnterior = numNovaLinha;

            }

            // tratamento para ultima linha
            String novoTexto = novaLinha.toString();
            if (musicTextList.get(numLinhaAnterior - 1).startsWith("Intro")) {
                novoTexto = "Intro: " + novoTexto.trim();
            }
            else if (musicTextList.get(numLinhaAnterior - 1).startsWith("Tom")) {
                novoTexto = "Tom: " + novoTexto.trim();
            }
            musicTextList.set(numLinhaAnterior - 1, novoTexto);
            StringBuilder stringBuilder = new StringBuilder();
            for (String string : musicTextList) {
                stringBuilder.append(string + "\n");
            }

            // Rejoining adds a newline after every line, so the rebuilt text ends with a newline.
            music = stringBuilder.toString();
            startText();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tone change and edit results are matched by result code alone, whatever the request
        // code was.
        if (resultCode == RESULT_TON_CHANGE_SUCESS) {
            // The value is a signed number of half tones. A negative value moves the notes down
            // and a positive one moves them up. Zero also goes to the downward path and shifts by
            // 0.
            Integer tonQuantity = data.getIntExtra(TonChangeActivity.TON_QUANTITY, 0);
            boolean increase = false;
            if (tonQuantity < 0) {
                increase = false;
            } else if (tonQuantity > 0) {
                increase = true;
            }
            changeTon(tonQuantity, increase);
        } else if (resultCode == RESULT_EDIT_MUSIC_SUCESS) {
            initializeMusicInformation();
            updateMusicText();
            startText();
        } else if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == RESULT_OK) {
            // The chosen audio file is linked to this song, unless a link already exists, and then
            // played right away.
            String audioPath = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet");
            ContentValues contentValues = new ContentValues();
            contentValues.put("id_music", idMusic);
            contentValues.put("filePath", audioPath);
            statusData.insertOrIgnoreMusicAudio(contentValues);
            playMusic(audioPath, true, false);
        } else if (requestCode == REQUEST_CODE_PICK_DIR_RECORD && resultCode == RESULT_OK) {
            // For recording, the browser returns a directory, which is passed on as the place to
            // record into.
            String pathToRecord = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.directoryPathRet");
            playMusic(pathToRecord, false, true);
        }
    }

    public void onViewOnline(View view) {
        viewOnline();
    }


    /**
     * Searches YouTube for the artist and song name, with both encoded for use in the URL.
     */
    public void onYoutubeButton(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/results?search_query=" + Uri.encode(artistName + " " + musicName))));
    }

    /**
     * The size grows by 1 sp per tap up to MAX_TEXT_SIZE. The stored value is truncated to an int.
     */
    public void onIncreaseFont(View view) {
        if (fontSize < MAX_TEXT_SIZE) {
            fontSize = fontSize + 1;
            setTextSize(fontSize);
            updateMusicFontSize((int) fontSize);
        }
    }

    /**
     * The size shrinks by 1 sp per tap down to MIN_TEXT_SIZE.
     */
    public void onDecreaseFont(View view) {
        if (fontSize > MIN_TEXT_SIZE) {
            fontSize = fontSize - 1;
            setTextSize(fontSize);
            updateMusicFontSize((int) fontSize);
        }
    }

    @Override
    protected void playMusic() {
        onPlay(null);
    }

    public void onPlay(View view) {
        playMusic(null, false, false);
    }

    public void onChangeTon(View view) {
        changeTon();
    }

    public void onChangeScroll(View view) {
        changeScroll();
    }

    /**
     * The dialog positions match arrayVelocity by index, so item 0 selects velocity 0 and item 1
     * selects 1000. If the current scrollVelocity is not in the list, indexOf returns -1 and no
     * item starts out selected.
     */
    @Override
    protected void changeScroll() {
        final Integer[] arrayVelocity = {0, 1000, 800, 600, 400, 200, 100, 50};
        final List<Integer> velocities = Arrays.asList(arrayVelocity);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.velocityScrollTitle));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setSingleChoiceItems(R.array.intervalScroll, velocities.indexOf(scrollVelocity), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each selection is saved at once; the OK button only closes the dialog.
                int newScrollVelocity = velocities.get(which);
                updateMusicScrollVelocity(newScrollVelocity);
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * If no audio file is linked yet, the user is asked whether to attach one. The file browser
     * then opens at /sdcard and shows only mp3, wav and ogg files. The result arrives in
     * onActivityResult under REQUEST_CODE_PICK_FILE.
     */
    public void onPlayAndListen(View view) {

        String audioFilePath = statusData.getAudioFilePathByMusicId(idMusic); //Select the audio file (route and name)

        if (audioFilePath == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.titleAudioAttached));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(R.string.messageAudioAttached)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent fileExploreIntent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null, ShowMusicActivity.this, FileBrowserActivity.class);
                            fileExploreIntent.putExtra("ua.com.vassiliev.androidfilebrowser.directoryPath", "/sdcard");

                            //Included audible records
                            ArrayList<String> audioExtension = new ArrayList<String>();
                            audioExtension.add(FileUtils.MP3_EXTENSION);
                            audioExtension.add(FileUtils.WAV_EXTENSION);
                            audioExtension.add(FileUtils.OGG_EXTENSION);

                            fileExploreIntent.putStringArrayListExtra("extensions", audioExtension);
                            startActivityForResult(fileExploreIntent, REQUEST_CODE_PICK_FILE);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            playMusic(audioFilePath, true, false);
        }
    }

    /**
     * Always asks for a target directory first. The choice comes back under
     * REQUEST_CODE_PICK_DIR_RECORD and starts playback with recording.
     */
    public void onPlayAndRecord(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.titleAudioAttached));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(R.string.messageAudioAttached)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent fileExploreIntent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_DIRECTORY_ACTION", null, ShowMusicActivity.this, FileBrowserActivity.class);
                        fileExploreIntent.putExtra("ua.com.vassiliev.androidfilebrowser.directoryPath", "/sdcard");
                        startActivityForResult(fileExploreIntent, REQUEST_CODE_PICK_DIR_RECORD);

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void playAndListen() {
        onPlayAndListen(null);
    }

    public void onResizeColumns(View view) {
    }

    @Override
    protected void editMusic() {
        // Request code 0; a RESULT_EDIT_MUSIC_SUCESS result reloads the song and redraws it.
        Intent intentEditMusic = new Intent(this, EditMusicActivity.class);
        intentEditMusic.putExtra("idMusic", idMusic);
        intentEditMusic.putExtra("textSize", fontSize);
        startActivityForResult(intentEditMusic, 0);
    }

    public void onEditMusic(View view) {
        editMusic();
    }

    public void onHelp(View view) {
        openHelp();
    }

    @Override
    protected void addInList() {
        addInList(idMusic);
    }

    @Override
    protected void unlink() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(getString(R.string.buttonUnlink));
        builder.setMessage(getString(R.string.messageUnlink))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes only the link between this song and its audio file.
                        statusData.deleteMusicAudioFromMusicId(idMusic);
                        Toast.makeText(ShowMusicActivity.this, getString(R.string.messageUnlinkSucess), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void increaseHalfTon() {
        changeTon(1, true);
    }

    @Override
    protected void decreaseHalfTon() {
        changeTon(1, false);
    }

    /**
     * Notes are found again in the current music on each call, so repeated changes add up. After
     * the shift, the chord lines are rewritten, the song is updated, musicText is rebuilt and the
     * view is redrawn.
     */
    @Override
    protected void changeTon(Integer num, boolean increase) {
        identifyNotes(music); //Identify notes in music

        if (increase) {
            increaseTonNotes(num);
        } else {
            decreaseTonNotes(num);
        }

        modifyMusic();
        updateMusic();
        updateMusicText();
        startText();

    }

    private void increaseTonNotes(Integer num) {
        for (Note note : notas) {
            note.aumentaMeioTom(num);   //Aumenta em meio tom  Notas[Do>Do#, Do#>Re, Re>Re#, Re#>Mi, Mi>Fa, Fa>Fa#, Fa#>Sol, Sol>Sol#, Sol#>La, La>La#, La#>Si, Si>Do]
        }
    }

    /**
     * The count is made positive because onActivityResult passes negative counts for downward
     * shifts.
     */
    private void decreaseTonNotes(Integer num) {

        if (num < 0) {
            num = num * -1;
        }

        for (Note note : notas) {
            note.diminuiMeioTom(num);  //Muda nota: Diminui meio tom: [Do>Si, Do#>Do, Re>Do#, Re#>Re, Mi>Re#, Fa>Mi, Fa#>Fa, Sol>Fa#, Sol#>Sol, La>Sol#, La#>La, Si>La#]
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  //cria menu
        super.onCreateOptionsMenu(menu);
        addMenuPrefs(menu);
        // These string ids name menu entries that are passed to addContextualMenu.
        int hideItens[] = {R.string.createList, R.string.titlePlayList, R.string.titlePlayAndListenList, R.string.titleOrderList, R.string.titlePrefs, R.string.titleHelp};
        addContextualMenu(menu, hideItens);   //Faz parte do menu construido para esconder itens
        return true;
    }


    @Override
    protected void onSendEmail() {
        onSendEmail(null);
    }

    public void onSendEmail(View view) {

        // In the free version, only a pro-only message is shown. Otherwise the full song text is
        // sent, and the type message/rfc822 limits the chooser to e-mail apps.
        if (getRepertorioCifrasApplication().isFreeVersion()) {
            showOnlyProMessage(getString(R.string.sendEmail), null);
        } else {
            String subject = getString(R.string.emailTitle) + " " + artistName + " - " + musicName;
            String message = getMusicTextComplete();
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, message);
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, getString(R.string.emailChoose)));
        }
    }

    /**
     * The text size changes only when the user lifts the finger from the seek bar, not while
     * dragging.
     */
    class TextSizeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        float size = 0;

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            size = returSize(seekBar.getProgress());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTextSize(size);
                }
            });
        }

        // Every 10 progress steps add one to the minimum text size
        public float returSize(int value) {
            // Example: progress 57 gives 57 / 10 = 5 by integer division, so the size is 8 + 5 =
            // 13. Progress 0 gives MIN_TEXT_SIZE.
            float size = 0;
            if (value != 0) {
                double a = (double) (value / 10);
                size = (float) Math.floor(a);
            }

            size = MIN_TEXT_SIZE + size;

            return size;
        }

    }

}
