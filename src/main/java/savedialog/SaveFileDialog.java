/*
 * Collects a file name and tags in an AlertDialog and hands them to the caller's listener as a
 * SaveFileInfo. show packs the folder, default name and extension into the fragment's arguments,
 * and onCreateDialog fills the views from them. onStart takes over the Save button so that save
 * can check the name, build the path under the public music folder, and only then dismiss and call
 * back.
 */
package savedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvolix.videotomp3audioconverter.R;

import java.io.File;

/**
 * Asks for the output's name and tags. Save gives the path music folder / folder / name.extension
 * (folders made as needed), the title (the name where it is left empty), the artist and the album;
 * an empty name is refused on its field and the dialog stays.
 */
public class SaveFileDialog extends DialogFragment {
    public interface OnSaveListener {
        void onSave(SaveFileInfo saveFileInfo);
    }

    private OnSaveListener listener;
    private EditText name, title, artist, album;

    /**
     * The third and the int argument are not read by this dialog.
     */
    public static void show(FragmentManager manager, String folder, String unusedText, String fileName, String extension,
                            int unusedMode, OnSaveListener listener) {
        SaveFileDialog dialog = new SaveFileDialog();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        args.putString("fileName", fileName);
        args.putString("extension", extension);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(manager, "SaveFileDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_file, null);
        name = view.findViewById(R.id.save_file_name);
        title = view.findViewById(R.id.save_title);
        artist = view.findViewById(R.id.save_artist);
        album = view.findViewById(R.id.save_album);
        // Only the name field is pre-filled; the title, artist and album fields start empty.
        name.setText(getArguments().getString("fileName"));
        // The folder name is shown as the dialog title. Save gets no handler here because onStart
        // sets one.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("folder"))
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and getButton only returns the button once the dialog is
        // shown, so the listener has to be set after that call.
        super.onStart();
        // set here so that a refused name leaves the dialog open
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The name is trimmed before the check, so a name of only spaces is refused like an empty
        // one.
        String fileName = name.getText().toString().trim();
        if (fileName.isEmpty()) {
            name.setError(getString(R.string.file_name_empty));
            return;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), getArguments().getString("folder"));
        folder.mkdirs();
        String typedTitle = title.getText().toString().trim();
        // With the folder "Video To Mp3 Audio Converter", the name "song" and the extension "mp3",
        // the path becomes Music/Video To Mp3 Audio Converter/song.mp3 under external storage.
        SaveFileInfo info = new SaveFileInfo(new File(folder, fileName + "." + getArguments().getString("extension")).getPath(),
                TextUtils.isEmpty(typedTitle) ? fileName : typedTitle,
                artist.getText().toString().trim(),
                album.getText().toString().trim());
        // The dialog is dismissed before the listener runs, and only once a name has been
        // accepted.
        dismiss();
        listener.onSave(info);
    }
}
