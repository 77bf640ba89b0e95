/*
 * Entry screen for reading a passport. It first prepares the document reader, initializing it with
 * the license bytes from a raw resource and then preparing the "Full" database, and only when both
 * succeed does initDone let the scan and gallery buttons work. A finished camera scan or a
 * recognized gallery photo goes through processResult, which turns each text field into a
 * PassportElement keyed by a normalized field name and hands the set to MainActivity to open the
 * result screen. Failures in preparation or photo recognition end in an alert dialog.
 */
package ru.brisavex.uontravel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.enums.eVisualFieldType;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;

import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import ru.brisavex.uontravel.MainActivity;
import ru.brisavex.uontravel.R;
import ru.brisavex.uontravel.dialog.WaitDialog;
import ru.brisavex.uontravel.model.PassportElement;
import ru.brisavex.uontravel.model.PassportElements;
import ru.brisavex.uontravel.util.LcidUtil;
import ru.brisavex.uontravel.util.SettingsHelper;

public class MainFragment extends Fragment implements View.OnClickListener {

    private Button btScan, btPhoto;
    private WaitDialog waitDialog;
    /**
     * Set only in the database callback's success branch; until then onClick shows a waiting toast
     * instead of scanning.
     */
    private boolean initDone = false;

    /**
     * GALLERY_REQUEST_CODE identifies the picker's answer in onActivityResult.
     */
    private final int SCAN_REQUEST = 1, CAMERA_REQUEST = 2, GALLERY_REQUEST_CODE = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, null);

        waitDialog = new WaitDialog(getActivity());

        btScan = view.findViewById(R.id.bt_main_fragment_scan);
        btPhoto = view.findViewById(R.id.bt_photo_Select);

        btScan.setOnClickListener(this);
        btPhoto.setOnClickListener(this);

        // An already initialized reader, as when the fragment is created again, goes straight to
        // the database step; otherwise that step runs from the init callback. Both paths reach
        // initDone only through initDocumentReaderDB.
        if (!DocumentReader.Instance().getDocumentReaderIsReady()) initDocumentReader();
        else initDocumentReaderDB();

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (initDone) {
            // A key of length zero blocks both actions with an alert; the key is read on each
            // click, not kept here.
            if (SettingsHelper.getAPIKey(getActivity()).length() < 1) showError(R.string.error, R.string.no_api_key);
            else {
                if (v.getId() == R.id.bt_main_fragment_scan) openScanner();
                else if (v.getId() == R.id.bt_photo_Select) pickFromGallery();
            }
        } else
            Toast.makeText(getActivity(), R.string.init_in_progress, Toast.LENGTH_LONG)
                    .show();
    }

    //Обработка результатов сканирования
    private void processResult(DocumentReaderResults results) {
        PassportElements elements = new PassportElements();
        // Example: a field named "Document #" with lcid 0 becomes "document_number"; with a
        // positive lcid it becomes "document_number_" plus the country text LcidUtil returns, or
        // "document_number_none" when it returns null. Lower-casing uses Locale.ROOT, so the keys
        // do not depend on the device language.
        for (DocumentReaderTextField field : results.textResult.fields) {
            if (field.lcid > 0) {
                String lcid = LcidUtil.getLcidCountry(field.lcid);
                if (lcid == null) lcid = "none";

                elements.addElement(new PassportElement(field.fieldName.toLowerCase(Locale.ROOT).replaceAll(Pattern.quote(" "), "_").replaceAll(Pattern.quote("#"), "number") + "_" + lcid, field.value().value));
            } else
                elements.addElement(new PassportElement(field.fieldName.toLowerCase(Locale.ROOT).replaceAll(Pattern.quote(" "), "_").replaceAll(Pattern.quote("#"), "number"), field.value().value));
        }
        showResult(elements);
    }

    //Открыть сканннер
    private void openScanner() {
        // Opens the reader's camera scanner. The completion gets an action code: only COMPLETE
        // carries results to turn into elements, while CANCEL and ERROR end in a toast.
        DocumentReader.Instance().showScanner(new DocumentReader.DocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, String error) {
                if (action == DocReaderAction.COMPLETE) {
                    processResult(results);
                    System.out.println(results.getTextFieldValueByType(eVisualFieldType.FT_DOCUMENT_NUMBER));
                } else if (action == DocReaderAction.CANCEL) {
                    Toast.makeText(getActivity(), "Scanning was cancelled", Toast.LENGTH_LONG)
                            .show();

                } else if (action == DocReaderAction.ERROR) {
                    Toast.makeText(getActivity(), "Error:" + error, Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    private void readImg(String path) {
        // The file is decoded at full size, with no sampling.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        DocumentReader.Instance().recognizeImage(bitmap, new DocumentReader.DocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, String error) {
                if (action == DocReaderAction.COMPLETE) {
                    // A recognized photo is accepted only if the document number has a value.
                    // Otherwise it counts as a failed photo.
                    if (results.getTextFieldValueByType(eVisualFieldType.FT_DOCUMENT_NUMBER) != null) processResult(results);
                    else {
                        Log.e("App", "Error 2 " + error);
                        showError(R.string.error, R.string.error_process_photo);
                    }
                } else {
                    // Each action code other than COMPLETE takes this branch and ends in the same
                    // photo error alert.
                    Log.e("App", "Error 1 " + action + " " + error);
                    System.out.println(action);
                    showError(R.string.error, R.string.error_process_photo);
                }
            }
        });
    }

    //Отображение результатов сканирования - переход на экран результатов
    private void showResult(PassportElements elements) {
        // Results are shown only under a MainActivity host; under another activity, or when
        // detached and getActivity is null, they are dropped without notice.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setResultFragment(elements);
    }

    //Инициализация Regula
    private void initDocumentReader() {
        try {
            InputStream raw = getResources().openRawResource(R.raw.regula);
            byte[] license = new byte[raw.available()];
            raw.read(license);


            // Initialization reports through a callback: failure shows an alert, success runs the
            // database step, so initDone can only be reached after both steps.
            DocumentReader.Instance().initializeReader(getActivity(), license, new DocumentReader.DocumentReaderInitCompletion() {
                @Override
                public void onInitCompleted(boolean success, String error) {
                    if (!success) {
                        Log.e("Error", "Error " + error);
                        waitDialog.hide();
                        showError(R.string.error, R.string.error_init_regula);
                    } else initDocumentReaderDB();
                }
            });

            // The license bytes are already in the array, so closing the stream here leaves the
            // pending initialization unaffected.
            raw.close();
        } catch (Exception e) {
            // An exception before initializeReader means no callback runs, so initDone stays false
            // and the buttons keep showing the waiting toast.
            e.printStackTrace();
        }
    }

    //Подготовка базы данных
    private void initDocumentReaderDB() {
        // Prepares the database named "Full"; progress reports are ignored.
        DocumentReader.Instance().prepareDatabase(getActivity(), "Full", new DocumentReader.DocumentReaderPrepareCompletion() {
            @Override
            public void onPrepareProgressChanged(int progress) {}

            @Override
            public void onPrepareCompleted(boolean success, String error) {
                // Harmless when no wait dialog is showing, since WaitDialog.hide checks its flag
                // first.
                waitDialog.hide();
                if (success) {
                    for (DocumentReaderScenario scenario :
                            DocumentReader.Instance().availableScenarios) {
                        Log.e("Scenar", scenario.name);
                    }
                    Log.e("Parms",  DocumentReader.Instance().processParams().toJson());
                    // The scenario is set to "Ocr" before initDone opens the buttons, so each scan
                    // and photo run afterwards uses it.
                    DocumentReader.Instance().processParams().scenario = "Ocr";
                    initDone = true;
                } else showError(R.string.error, R.string.error_init_regula_db);
            }
        });
    }

    //Выбор картинки
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        String[] mimeTypes = new String[]{"image/jpeg", "image/png"};
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Title and message are string resource ids.
     */
    private void showError(int title, int message) {
        // Skipped when the fragment is detached, since reader callbacks can arrive after it has
        // left its activity. The texts are looked up only then, since that needs the activity.
        if (getActivity() != null) new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

    //Обработка результата события - ошибка сканирования или удачное получение изображения для дальнейшего распознавания
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("APP", requestCode + " " + resultCode);
        // Non-OK results, including a cancelled picker, go to the superclass; OK results with
        // other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                Uri selectedImage = intent.getData();
                // The picked content URI is turned into a file path through the media store's DATA
                // column, because readImg decodes from a path; the path is taken from the cursor's
                // first row.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                readImg(picturePath);
            }
        } else super.onActivityResult(requestCode, resultCode, intent);
    }
}
