/*
 * Lists one folder on a background thread and shows it as a tappable list of folders and book
 * files. Creating a Norton starts HardWorker at once: onPreExecute hides the reading views, and
 * doInBackground fills products (row labels and icons) and mPathList (the matching paths) side by
 * side. onPostExecute then binds products to lvMain through BoxAdapter. A tap looks up its row's
 * path in mPathList by position and opens a subfolder through fillData, hands a book to
 * KnigoLoader, or in import mode hands a CSV to ImportCSV. Oshibka carries a failure from the
 * background step to onPostExecute, which then returns to the home screen.
 */
package com.elnenia.topreader;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Norton {

    /**
     * Paths for the list rows, kept index for index with products. The click handler reads it by
     * list position, so every add to one list is paired with an add to the other.
     */
    public List<String> mPathList = null;
    /**
     * Set to true when doInBackground throws and checked in onPostExecute; onPreExecute resets it
     * to false first.
     */
    public Boolean Oshibka = false;
    private String dirPath;
    private MainActivity mainActivity;
    /**
     * Assigned fileComparatorByAlphabetically in doInBackground just before the sort.
     */
    public Comparator<? super File> mComparator;
    /**
     * Row label and icon pairs handed to BoxAdapter; it is null until doInBackground creates it.
     */
    ArrayList<Product> products;
    /**
     * Raw entries of the listed folder as returned by listFiles, which gives null when the folder
     * can't be listed.
     */
    File[] filesArray;

    public Norton(String _dirPath, MainActivity _mainActivity) {

        dirPath = _dirPath;
        mainActivity = _mainActivity;

        //AsyncTask
        HardWorker worker = new HardWorker();
        // The load begins as soon as a Norton is constructed, and AsyncTask.execute has to be
        // called on the main thread.
        worker.execute();

    }

    //стадия сортировки: папки перед файлами, дальше по алфавиту
    Comparator<? super File> fileComparatorByAlphabetically = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {

            // Names are lowercased before compareTo, so case is ignored: files "b.txt" and "A.fb2"
            // and folder "Zeta" sort as Zeta, A.fb2, b.txt.
            if (f1.isDirectory()) {
                if (f2.isDirectory()) {
                    //Если оба это папки
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                } else {
                    //Если первая это папка, то она перед второй
                    return -1;
                }
            } else {
                if (f2.isDirectory()) {
                    //Если первая это файл, а вторая папка, то файл после папки
                    return 1;
                } else {
                    //Если оба это файлы
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            }
        }
    };

    /**
     * The AsyncTask stages run in order: onPreExecute and onPostExecute on the main thread,
     * doInBackground on a worker thread. Results reach onPostExecute through Norton's fields, not
     * through the return value, which is null.
     */
    class HardWorker extends AsyncTask<Void, Void, Void> {

        public HardWorker() {

        }

        @Override
        protected void onPreExecute() {
            // Reset before the load so onPostExecute only sees a failure from this run.
            Oshibka = false;
            //тут само начало поиска, когда папки еще не отобразились
            super.onPreExecute();

            if (mainActivity.migalka){
            }
            // Hides the text, home and translation views and the page group so only the list area
            // is left. but2 or but3 is then shown by bookVirgin, the same choice onPostExecute
            // repeats.
            mainActivity.tvContent.setVisibility(View.GONE);
            mainActivity.fakir.setVisibility(View.GONE);
            mainActivity.homeHolder.setVisibility(View.GONE);
            mainActivity.wtransHolder.setVisibility(View.GONE);
            mainActivity.colPagesGroup.setVisibility(View.GONE);
            mainActivity.but1.setVisibility(View.INVISIBLE);
            mainActivity.but2.setVisibility(View.INVISIBLE);
            mainActivity.but4.setVisibility(View.INVISIBLE);

            if (mainActivity.bookVirgin){
                mainActivity.but2.setVisibility(View.VISIBLE);
            }
            else {
                mainActivity.but3.setVisibility(View.VISIBLE);
            }

            // Ekran becomes "file" here; the click handler later tests Ekran for "start".
            mainActivity.Ekran = "file";
            // izNadoImport also decides, in doInBackground, that CSV is the only file type listed.
            if (mainActivity.izNadoImport) {
                //Рисуем импортный взгляд
                mainActivity.ShowImport();
            } else {
                mainActivity.HideImport();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Any exception in the listing, including a null from listFiles reaching the sort,
            // lands in the catch below and sets Oshibka.
            try {

                System.out.println("======Нортон=======");

                mComparator = fileComparatorByAlphabetically;
                // Set before the existence check and moved to root when root is listed instead,
                // because the click handler later passes mCurrentPath as the book's folder.
                mainActivity.mCurrentPath = dirPath;

                // Fresh lists on each run, so no rows from an earlier listing are kept.
                mPathList = new ArrayList<>();
                products = new ArrayList<>();

                File file = new File(dirPath);
                //если папки нет, показываем корень
                if (!file.exists()) {
                    // The listed folder and mCurrentPath fall back to root, which then gets no
                    // back row.
                    file = new File(mainActivity.root);
                    mainActivity.mCurrentPath = mainActivity.root;
                }

                // listFiles returns null when file is not a folder that can be listed; that null
                // goes on to Arrays.sort.
                filesArray = file.listFiles();

                // globalReturn stays "zakroy" unless a back row is added below, in which case it
                // becomes the parent path.
                mainActivity.globalReturn = "zakroy";

                // The root test uses the requested dirPath, not the folder actually listed after a
                // fallback.
                if (dirPath.equals(mainActivity.root) || dirPath.equals(mainActivity.rootSD)) {
                    //мы в коренной папке и возвращаться некуда
                } else {

                    if (file.getParent() == null) {
                        //в корневой директории

                    } else {
                        if (!mainActivity.mCurrentPath.equals(mainActivity.rootSD)) {
                            System.out.println("file.getParent()===" + file.getParent());
                            System.out.println("frootSD===" + mainActivity.rootSD);
                            System.out.println("file.mainActivity.mCurrentPath()===" + mainActivity.mCurrentPath);

                            // The back row is labelled with the current folder's last path segment
                            // and points to its parent. For "/sdcard/Books/Sci" the label is "Sci"
                            // and the stored path is "/sdcard/Books". Because it is added before
                            // the loop, it becomes row 0.
                            String backDirPath = dirPath.substring(dirPath.lastIndexOf('/') + 1);

                            // Each row picks its icon from one of two drawable sets according to
                            // mainActivity.doba.
                            if (mainActivity.doba) {
                                products.add(new Product("" + backDirPath, R.drawable.ic_backw));
                            } else {
                                products.add(new Product("" + backDirPath, R.drawable.ic_back));
                            }
                            mPathList.add(file.getParent());
                            mainActivity.globalReturn = file.getParent().toString();
                        }
                    }
                }

                // Only the folder entries are sorted, so a queued back row stays on top, followed
                // by folders and then files by name.
                Arrays.sort(filesArray, mComparator);

                for (File dirchik : filesArray) {

                    // Hidden or unreadable entries get no row and no mPathList entry.
                    if (!dirchik.isHidden() && dirchik.canRead()) {

                        if (dirchik.isDirectory()) {
                            // Folder rows show the full name; file rows for known formats drop the
                            // extension.
                            mPathList.add(dirchik.getPath());

                            if (mainActivity.doba) {
                                products.add(new Product("" + dirchik.getName(), R.drawable.ic_folder_closew));

                            } else {
                                products.add(new Product("" + dirchik.getName(), R.drawable.ic_folder_close));
                            }

                        } else {

                            String filename = dirchik.getName();
                            // The extension is whatever follows the last dot. With no dot,
                            // lastIndexOf gives -1, so p is the whole name: "README" gives
                            // "README" and falls to the generic row, while "a.b.TXT" gives "TXT".
                            String p = filename.substring(filename.lastIndexOf('.') + 1, filename.length());

                            //Проверка на формат файла
                            if (!mainActivity.izNadoImport) {

                                if (p.equalsIgnoreCase("TXT")) {
                                    String bezpropso = dirchik.getName().substring(0, filename.lastIndexOf('.'));
                                    if (mainActivity.doba) {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_txt));
                                    } else {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_txtb));
                                    }
                                    mPathList.add(dirchik.getPath());

                                } else if (p.equalsIgnoreCase("EPUB")) {
                                    String bezpropso = dirchik.getName().substring(0, filename.lastIndexOf('.'));
                                    if (mainActivity.doba) {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_epub));
                                    } else {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_epubb));
                                    }
                                    mPathList.add(dirchik.getPath());

                                } else if (p.equalsIgnoreCase("FB2")) {
                                    String bezpropso = dirchik.getName().substring(0, filename.lastIndexOf('.'));
                                    if (mainActivity.doba) {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_fb2));
                                    } else {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_fb2b));
                                    }
                                    mPathList.add(dirchik.getPath());

                                } else if (p.equalsIgnoreCase("ZIP")) {
                                    String bezpropso = dirchik.getName().substring(0, filename.lastIndexOf('.'));
                                    if (mainActivity.doba) {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_zip));
                                    } else {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_zipb));
                                    }
                                    mPathList.add(dirchik.getPath());

                                } else if (p.equalsIgnoreCase("CSV")) {
                                    String bezpropso = dirchik.getName().substring(0, filename.lastIndexOf('.'));
                                    if (mainActivity.doba) {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_csv2));
                                    } else {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_csv));
                                    }
                                    mPathList.add(dirchik.getPath());

                                } else if (mainActivity.onlyKosher) {
                                    if (p.equalsIgnoreCase("CSV")) {
                                        if (mainActivity.doba) {
                                            products.add(new Product("" + dirchik.getName(), R.drawable.ic_filew));
                                        } else {
                                            products.add(new Product("" + dirchik.getName(), R.drawable.ic_file));
                                        }
                                        mPathList.add(dirchik.getPath());
                                    }

                                } else {
                                    if (mainActivity.doba) {
                                        products.add(new Product(dirchik.getName(), R.drawable.ic_filew));
                                    } else {
                                        products.add(new Product(dirchik.getName(), R.drawable.ic_file));
                                    }
                                    mPathList.add(dirchik.getPath());
                                }
                            }

                            //Для импорта
                            else {

                                // In import mode only CSV files get a row, while folders are still
                                // listed so the user can browse to one.
                                if (p.equalsIgnoreCase("CSV")) {
                                    String bezpropso = dirchik.getName().substring(0, filename.lastIndexOf('.'));
                                    if (mainActivity.doba) {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_csv2));
                                    } else {
                                        products.add(new Product("" + bezpropso, R.drawable.ic_csv));
                                    }
                                    mPathList.add(dirchik.getPath());

                                }
                            }
                        }

                    }
                }


            } catch (Exception e) {
                // Rows added before the failure stay in the lists, but onPostExecute shows the
                // error and the home screen instead of binding them.
                Oshibka = true;
                e.printStackTrace();
                System.out.println("Ошибка Нортона при загрузке");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //окончание процесса чтения папок
            //этот код вызывается только после отработки doInBackground
            super.onPostExecute(result);

            // On failure mCurrentPath is put back to root before going home, replacing the value
            // doInBackground set.
            if (Oshibka) {
                Toast toast = Toast.makeText(mainActivity, mainActivity.getString(R.string.nortonloaderror), Toast.LENGTH_LONG);
                mainActivity.mCurrentPath = mainActivity.root;
                toast.show();
                mainActivity.showHome();
            } else {
                //рисуем список файлов
                mainActivity.tvContent.setVisibility(View.INVISIBLE);

                try {

                    // products and mPathList come from the same run, so row n in the list view
                    // corresponds to path n.
                    BoxAdapter boxAdapter = new BoxAdapter(mainActivity, products, mainActivity.doba);
                    ListView lvMain = mainActivity.findViewById(R.id.lvMain);
                    lvMain.setAdapter(boxAdapter);


                    // слушаем нажатие на итем в списке
                    lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                  {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> av, View view, int position, long l) {

                                                          // The path is read by position, which relies on the
                                                          // lockstep filling. Row 0 of a listing that has a
                                                          // back row holds the parent path and opens it
                                                          // through the directory branch.
                                                          File fileka = new File(mPathList.get(position));
                                                          // A stored path equal to "zakroy" closes popups, and
                                                          // on the start screen it also hides the list and
                                                          // text views and shows home.
                                                          if (mPathList.get(position).equals("zakroy")) {

                                                              mainActivity.CloseAllPopups(0);

                                                              //одно из двух или start или файл
                                                              if (mainActivity.Ekran.equals("start")) {
                                                                  mainActivity.tvContent.setVisibility(View.GONE);
                                                                  mainActivity.fakir.setVisibility(View.GONE);
                                                                  mainActivity.fileHolder.setVisibility(View.GONE);
                                                                  mainActivity.showHome();
                                                              }
                                                          }

                                                          //если это директория

                                                          else if (fileka.isDirectory()) {

                                                              // position2 changes only for readable folders. The
                                                              // tapped row's folder is opened either way; one that
                                                              // can't be listed gives the load error.
                                                              if (fileka.canRead()) {
                                                                  mainActivity.position2 = position;
                                                              }

                                                              //открываем выбранную папку
                                                              mainActivity.fillData(mPathList.get(position));
                                                          }

                                                          //это уже файл и мы проверяем можно или нет
                                                          else {

                                                              // Same extension rule as the listing: the text after
                                                              // the last dot.
                                                              String filename = fileka.getName();
                                                              String p = filename.substring(filename.lastIndexOf('.') + 1, filename.length());

                                                              // These five formats match the ones given their own
                                                              // icons in doInBackground. Files listed with the
                                                              // generic icon end in the unsupported-format toast.
                                                              if (p.equalsIgnoreCase("TXT") || p.equalsIgnoreCase("EPUB") || p.equalsIgnoreCase("FB2") || p.equalsIgnoreCase("ZIP") || p.equalsIgnoreCase("CSV")) {
                                                                  //рабочие форматы и нам пофиг какой именно
                                                                  mainActivity.CloseAllPopups(0);
                                                                  mainActivity.KillBanner();

                                                                  // A CSV goes to ImportCSV only in import mode;
                                                                  // outside it, a CSV is passed to KnigoLoader like a
                                                                  // book. Both get mCurrentPath, which doInBackground
                                                                  // set to the folder it listed.
                                                                  if (p.equalsIgnoreCase("CSV") && mainActivity.izNadoImport) {
                                                                      //открываем список словарей
                                                                      mainActivity.CloseAllPopups(0);
                                                                      mainActivity.userVocInit();
                                                                      mainActivity.importCSV = new ImportCSV(mainActivity, filename, mainActivity.mCurrentPath);
                                                                      mainActivity.showDialog1(5);
                                                                  } else {
                                                                      //а сейчас передаем файл в класс чтения
                                                                      mainActivity.shader10.setVisibility(View.VISIBLE);
                                                                      // The shader and waiting text are shown before
                                                                      // loading starts.
                                                                      mainActivity.onesecond.setVisibility(View.VISIBLE);
                                                                      mainActivity.onesecond.setText(mainActivity.getString(R.string.onesecond));

                                                                      // Only ZIP switches the text to onesecond3; every
                                                                      // other format, EPUB included, keeps onesecond.
                                                                      if (!p.equalsIgnoreCase("EPUB")) {
                                                                          if (p.equalsIgnoreCase("ZIP")) {
                                                                              mainActivity.onesecond.setText(mainActivity.getString(R.string.onesecond3));
                                                                          }
                                                                      }

                                                                      // The folder and the bare file name are passed
                                                                      // separately, and the loader is kept in
                                                                      // mainActivity.knigoLoader.
                                                                      mainActivity.knigoLoader = new KnigoLoader(mainActivity.mCurrentPath, filename, false, mainActivity);

                                                                  }
                                                              } else {
                                                                  //типа нет таких форматов
                                                                  String msgString = mainActivity.getString(R.string.not_supported_format);
                                                                  Toast msgToast = Toast.makeText(mainActivity, msgString, Toast.LENGTH_SHORT);
                                                                  msgToast.show();
                                                              }
                                                          }
                                                      }
                                                  }
                    );

                    // The list becomes visible here. The animation plays only when migalka was
                    // set, and clearing it means later listings appear without it.
                    mainActivity.fileHolder.setVisibility(View.VISIBLE);
                    if (mainActivity.migalka) {
                        mainActivity.fileHolder.startAnimation(mainActivity.FileShowAnim);
                    }
                    mainActivity.migalka = false;
                    // but1 and but2 are hidden again before the bookVirgin choice, as in
                    // onPreExecute.
                    mainActivity.but1.setVisibility(View.INVISIBLE);
                    mainActivity.but2.setVisibility(View.INVISIBLE);

                    if (mainActivity.bookVirgin){
                        mainActivity.but2.setVisibility(View.VISIBLE);
                    }
                    else {
                        mainActivity.but3.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                    // A failure while binding is only logged. Oshibka stays false, no toast is
                    // shown, and fileHolder stays hidden if the throw came before it was made
                    // visible.
                    e.printStackTrace();
                    System.out.println("Ошибка Нортона при построцессинге");

                }

            }
        }

    }
}
