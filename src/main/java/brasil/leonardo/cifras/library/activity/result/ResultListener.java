/*
 * Callbacks the result sources use to deliver artist, result and song lists and save messages to
 * their host activity, which they cast to this type on the UI thread.
 */
package brasil.leonardo.cifras.library.activity.result;

import brasil.leonardo.cifras.library.entity.Result;

import java.util.List;

public interface ResultListener {

    void changeResultList(List<Result> results);

    void changeMusicList(List<Result> musicList);

    void saveMusicMessageToast(String message);

    void saveMusicMessageAlertBuilder(String message);

    boolean saveMusic(String artistName, String musicName, String url, String provider,
                      String text, boolean openAfterSave);

    void afterMusicSavedWhitSucess();
}
