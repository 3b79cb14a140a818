/*
 * Loads the prebuilt runtime script classes from the app's assets through a DexClassLoader and
 * keeps them in a static list that the editor searches by name. onStart runs three steps on a
 * background thread: copying runtime files, building the reserved-name list, and prepareLibraries.
 * prepareLibraries copies the packaged zip, parses the class dictionary and calls loadRuntimeZip,
 * which loads each listed class and then instantiates the non-official ones through
 * propagateExtendClasses. onStartProject joins that thread, so it has to follow onStart. The
 * search methods instantiate a matching class and hand it to a listener as a Component or
 * CameraFilter, and getFilters turns every CameraFilter class into a menu entry.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import JAVARuntime.CameraFilter;
import JAVARuntime.Component;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.evterio.hotelofslendrina.Core.Components.ClassExporter;
import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Classes.OfficialClass;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.CameraFilterSearchListener;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.SearchListener;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.Engines.Utils.ListUtils.ListTryGet;
import com.evterio.hotelofslendrina.Utils.MultiLingualString.MLString;
import com.evterio.hotelofslendrina.Utils.Project.FileUtils;
import com.evterio.hotelofslendrina.Utils.ZipC.ZipListener;
import com.evterio.hotelofslendrina.Utils.ZipC.ZipUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class JCompiler {
	/**
	 * Gates log(); when false, nothing from log() reaches Logcat.
	 */
	public static boolean allowLog = true;
	public static String TAG = "JCompiller";
	public static String RUNTIME_FOLDERNAME = "JAVARuntime";
	/**
	 * Static, so every instance shares it. loadRuntimeZip clears and refills it, and the search
	 * methods iterate it; the static accessors below lock on it.
	 */
	private static final ArrayList<LoadedClass> loadedClassesList = new ArrayList<LoadedClass>();
	/**
	 * The field holds the synchronized wrapper itself, so locking on it uses the same monitor the
	 * wrapper uses internally. That is what makes the manual iteration in propagateExtendClasses
	 * consistent with the accessors.
	 */
	private static final List<OfficialClass> itsmagicOfficialClasses = Collections.synchronizedList(new ArrayList<OfficialClass>());
	/**
	 * Simple names, without the .class suffix, of the class files found in the runtime library
	 * zip; generateReservedClasses fills it.
	 */
	public static List<String> reservedClasses;
	/**
	 * Set to false when the copy fails or when the dictionary has no entries; the code shown never
	 * sets it to true.
	 */
	public boolean librariesInstalled;
	private Context context;
	private Activity activity;
	/**
	 * Parsed from compiled/rtdic.config. It stays null if parsing throws, and then no classes get
	 * loaded.
	 */
	private CompiledDictionary compiledDictionary;
	/**
	 * Gate for loadRuntimeZip; it becomes true only after javaruntime.zip has been written and
	 * both streams have closed.
	 */
	public boolean fileCopied = false;
	/**
	 * Kept so onStartProject can wait for startup to finish.
	 */
	private Thread startThread = null;
	
	public void onStart(final Context context){
		// The context is stored before the thread starts because generateReservedClasses and
		// prepareLibraries both read it on that thread.
		this.context = context;
		startThread = new Thread(){
			@Override
			public void run() {
				FileUtils.copyJavaRuntimeClasses(context);
				generateReservedClasses();
				prepareLibraries();
				
			}
		};
		startThread.start();
	}
	
	/**
	 * Blocks the caller until the startup thread ends, so the loaded classes are in place before
	 * the project uses them. If onStart never ran, startThread is null; the resulting exception is
	 * caught and printed, and the method returns without waiting.
	 */
	public void onStartProject(Activity activity){
		this.activity = activity;

		try {
			startThread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void generateReservedClasses(){
		// reservedClasses is static, so reaching it through Core.jCompiler reaches the same list.
		// An existing list is cleared rather than replaced, so anyone holding a reference sees the
		// new contents.
		if (Core.jCompiler.reservedClasses != null) {
			Core.jCompiler.reservedClasses.clear();
		}
		else {
			Core.jCompiler.reservedClasses = new ArrayList<>();
		}
		// The asset is staged as a real file because ZipUtils unpacks from a file path.
		final String androidJar_Path = Core.settingsController.editor.getAppDirectory(context) + "/javaruntimelibraries.zip";

		System.err.println("copying the runtime.zip from asssets to the internal storage to make it available to the compiler");
		int BUF_SIZE = 8192;
		try {
			BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("javaruntimelibraries.zip"));
			OutputStream dexWriter = new BufferedOutputStream(new FileOutputStream(androidJar_Path));
			byte[] buf = new byte[BUF_SIZE];
			int len;
			// Copies in chunks of up to 8192 bytes and writes exactly len bytes each time; the
			// loop stops when read returns -1 at end of stream.
			while((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
				dexWriter.write(buf, 0, len);
			}
			dexWriter.close();
			bis.close();
		}catch(Exception e){
			// A failed copy is only printed. The unpack below then runs on whatever file exists,
			// and any IOException it raises is caught separately.
			System.err.println("Error while copying from assets: " + e.getMessage());
			e.printStackTrace();
		}
		File runtimeFolder = new File(Core.settingsController.editor.getAppDirectory(context) + "/javareflection/");
		runtimeFolder.mkdirs();
		// Existence is checked instead of the mkdirs result, because mkdirs returns false when the
		// folder already exists.
		if (runtimeFolder.exists()) {
			try {
				ZipUtils.unpackZipListener(androidJar_Path, runtimeFolder.getAbsolutePath(),
					new ZipListener(){
						@Override
						public void onZipFile(File zipFile){
							if (zipFile != null && zipFile.getName() != null && zipFile.getName().endsWith(".class")){
								// Each .class entry adds its file name with the extension removed;
								// for example, Vector3.class adds Vector3, and a nested
								// Foo$Bar.class adds Foo$Bar.
								Core.jCompiler.reservedClasses.add(zipFile.getName().replace(".class", ""));
							}
						}
					});
				// The staged zip is deleted only after a successful unpack; on IOException it
				// stays on disk.
				new File(androidJar_Path).delete();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}

    /**
     * Copies compiled/javaruntime.zip into the runtime folder, then reads the dictionary and loads
     * the classes. On a copy failure it clears the loaded list, sets both flags to false and
     * returns before any loading.
     */
    public void prepareLibraries(){
					
		File runtimeFolder = new File(Core.settingsController.editor.getAppDirectory(context) + "/" + RUNTIME_FOLDERNAME + "/");
		String androidJar_Path = runtimeFolder.getAbsolutePath() + "/javaruntime.zip";
		runtimeFolder.mkdirs();

		int BUF_SIZE = 8192;
		try {
			BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("compiled/javaruntime.zip"));
			OutputStream dexWriter = new BufferedOutputStream(new FileOutputStream(androidJar_Path));
			byte[] buf = new byte[BUF_SIZE];
			int len;
			while ((len = bis.read(buf, 0, BUF_SIZE)) > 0) {
				dexWriter.write(buf, 0, len);
			}
			dexWriter.close();
			bis.close();
			fileCopied = true;
		} catch (Exception e){
			e.printStackTrace();
			loadedClassesList.clear();
			this.librariesInstalled = false;
			fileCopied = false;
			return;
		}
		try {
			// On a JsonSyntaxException compiledDictionary keeps its previous value (null on the
			// first run), and loadRuntimeZip then sets librariesInstalled to false.
			compiledDictionary = ClassExporter.getBuilder().fromJson(ClassExporter.loadJsonFromAssets("compiled/rtdic.config", context).toString(), CompiledDictionary.class);
		} catch (JsonSyntaxException e){
			e.printStackTrace();
		}
		loadRuntimeZip();
					
	}

	public void loadRuntimeZip(){
		File runtimeFolder = new File(Core.settingsController.editor.getAppDirectory(context) + "/" + RUNTIME_FOLDERNAME + "/");
		String androidJar_Path = runtimeFolder.getAbsolutePath() + "/javaruntime.zip";
		
		// Does nothing unless prepareLibraries finished copying the zip.
		if (fileCopied){

			// The runtime folder doubles as the optimized-output directory. The parent loader is
			// the one that loaded Component, so loaded classes link against the engine's own
			// JAVARuntime types, which lets the later isAssignableFrom checks succeed.
			DexClassLoader cl = new DexClassLoader(androidJar_Path, runtimeFolder.getAbsolutePath(), null, Component.class.getClassLoader());
			
			// Cleared before refilling so that calling this again does not duplicate entries.
			loadedClassesList.clear();
			if (compiledDictionary != null && compiledDictionary.javaScripts != null) {
				for (ClassDic dictionaryEntry : compiledDictionary.javaScripts){
					log("instantiating DexClassLoader and loading class");
					Class libProviderClazz;
					try {
						// Dictionary names are short and the package prefix is added here; for
						// example, className Player loads JAVARuntime.Player. An entry that fails
						// to load is logged and skipped, so the list can end up shorter than the
						// dictionary.
						libProviderClazz = (Class) cl.loadClass("JAVARuntime." + dictionaryEntry.className);

						loadedClassesList.add(new LoadedClass(new JavaMetaInfo(dictionaryEntry.filePath, dictionaryEntry.metaFolder, dictionaryEntry.className), dictionaryEntry.className, libProviderClazz));
					} catch (Exception exc) {
						log("Error while instanciating class: " + exc.getMessage());
						exc.printStackTrace();
					}
				}
			} else {
				this.librariesInstalled = false;
			}
			// Runs even when the dictionary was missing; it returns at once on an empty list.
			propagateExtendClasses();
		}
	}

	/**
	 * Creates one instance of each loaded class whose full name matches no official class, so the
	 * constructors and static initializers of user classes run at load time. Every failure, Errors
	 * included, is swallowed per class, so one bad class does not stop the rest.
	 */
	public void propagateExtendClasses(){
		if (loadedClassesList.size() == 0){
			return;
		}
		synchronized (itsmagicOfficialClasses) {
			for (int i = 0; i < loadedClassesList.size(); i++) {
				LoadedClass loadedClass = loadedClassesList.get(i);
				if (loadedClass != null){
					try {
						if (loadedClass.classAddress != null) {
							boolean isOfficial = false;
							String loadClassStr = loadedClass.classAddress.getName();

							for (int x = 0; x < itsmagicOfficialClasses.size(); x++) {
								OfficialClass itsmagicOfficialClass = itsmagicOfficialClasses.get(x);

								// Compares fully qualified names, such as JAVARuntime.Player,
								// against OfficialClass.getFullName.
								if (itsmagicOfficialClass.getFullName().equals(loadClassStr)) {
									isOfficial = true;
									break;
								}
							}

							// Instantiate user classes so their static setup runs
							if (!isOfficial) {
								Class clazz = loadedClass.classAddress;
								clazz.newInstance();
							}
						}
					}
					catch (RuntimeException exception){

					}
					catch (IllegalAccessException exception){

					}
					catch (InstantiationException exception){

					}
					catch (Exception exception){

					}
					catch (java.lang.Error exception){

					}
				}
			}
		}
	}

	
	/**
	 * Strips every occurrence of JAVARuntime., turning JAVARuntime.Player into Player, which is
	 * the form stored in LoadedClass.className. A null name throws NullPointerException.
	 */
	public static String correctName(String name){
		if (name.contains("JAVARuntime.")){
			name = name.replace("JAVARuntime.", "");
		}
		return name;
	}

	/**
	 * Compares Class objects by identity, so only a class object held in the loaded list matches.
	 * Returns the script's file path from its meta info, or null when nothing matches.
	 */
	public String determineClassLocation(Class classType){
		for (int i = 0; i < loadedClassesList.size(); i++){
			LoadedClass loadedClass =  ListTryGet.tryGet(i, loadedClassesList);

			Class compiledJarClass = loadedClass.classAddress;

			if (compiledJarClass == classType){
				return loadedClass.javaMetaInfo.filePath;
			}
		}
		return null;
	}
	
	public static boolean isCompiling(){
		return false;
	}
	
	/**
	 * Accepts names with or without the package prefix and returns the first exact, case-sensitive
	 * match, or null.
	 */
	public Class trySearchClass(String className){
		className = correctName(className);
		for (LoadedClass loadedClass : loadedClassesList){
			if (loadedClass.className.equals(className)){
				return loadedClass.classAddress;
			}
		}
		return null;
	}
	
	/**
	 * Finds the class by exact name (unlike trySearchClass, it strips no prefix) and creates one
	 * instance with the no-argument constructor. If the instance is a Component it is passed to
	 * resultComponent; otherwise a bilingual error goes to onError. Each outcome ends in a single
	 * listener call.
	 */
	public void trySearchClassHasComponent(String className, SearchListener searchListener){
		for (int i = 0; i < loadedClassesList.size(); i++){
			LoadedClass loadedClass = ListTryGet.tryGet(i, loadedClassesList);
			if (loadedClass.className.equals(className)){
				Object objVect;
				try {
					objVect = loadedClass.classAddress.newInstance();
				}
				catch (InstantiationException instantiationException){
					instantiationException.printStackTrace();
					if (searchListener != null){
						searchListener.onError(new MLString("Class must have a zero argument constructor", "Classe precisa ter um construtor de zero argumentos").toString());
					}
					return;
				} catch (IllegalAccessException accessException){
					if (searchListener != null){
						searchListener.onError(new MLString("Class must be public and inside JavaRuntime package", "Classe precisa ser publica e dentro do pacote JavaRuntime").toString());
					}
					return;
				} catch (NoClassDefFoundError e){
					e.printStackTrace();
					if (searchListener != null){
						searchListener.onError("java.lang.NoClassDefFoundError");
					}
					return;
				} catch (Exception exp){
					Console.log(exp);
					if (searchListener != null){
						searchListener.onError(exp.toString());
					}
					return;
				} catch (java.lang.Error error){
					Console.log(error);
					if (searchListener != null){
						searchListener.onError(error.toString());
					}
					return;
				}

				if (objVect != null &&
					objVect != Component.class &&
					Component.class.isAssignableFrom(objVect.getClass())){
					Component component = (Component) objVect;
					searchListener.resultComponent(component,
						loadedClass.classAddress);
				}
				else {
					if (searchListener != null){
						searchListener.onError(new MLString("Java class doesn't extends Component", "Classe Java precisa extender Component").toString());
					}
				}
				// Returns after the first name match, so later entries with the same name are
				// never tried.
				return;
			}
		}
		if (searchListener != null){
			searchListener.onError(new MLString("Script not found", "Script n\u00e3o encontrado").toString());
		}
	}
	
	/**
	 * Same lookup as trySearchClassHasComponent, but it skips null entries, requires a
	 * CameraFilter instance, and does not write failures to the Console.
	 */
	public void trySearchClassHasCameraFilter(String className, CameraFilterSearchListener cameraFilterSearchListener) {
		for (int i = 0; i < loadedClassesList.size(); i++){
			LoadedClass loadedClass = ListTryGet.tryGet(i, loadedClassesList);
			if (loadedClass != null && loadedClass.className.equals(className)){
				Object objVect;
				try {
					objVect = loadedClass.classAddress.newInstance();
				}
				catch (InstantiationException instantiationException){
					instantiationException.printStackTrace();
					if (cameraFilterSearchListener != null){
						cameraFilterSearchListener.onError(new MLString("Class must have a zero argument constructor", "Classe precisa ter um construtor de zero argumentos").toString());
					}
					return;
				} catch (IllegalAccessException accessException){
					if (cameraFilterSearchListener != null){
						cameraFilterSearchListener.onError(new MLString("Class must be public and inside JavaRuntime package", "Classe precisa ser publica e dentro do pacote JavaRuntime").toString());
					}
					return;
				} catch (NoClassDefFoundError e){
					e.printStackTrace();
					if (cameraFilterSearchListener != null){
						cameraFilterSearchListener.onError("java.lang.NoClassDefFoundError");
					}
					return;
				} catch (Exception exp){
					if (cameraFilterSearchListener != null){
						cameraFilterSearchListener.onError(exp.toString());
					}
					return;
				} catch (java.lang.Error error){
					if (cameraFilterSearchListener != null){
						cameraFilterSearchListener.onError(error.toString());
					}
					return;
				}

				if (objVect != null &&
					objVect != CameraFilter.class &&
					CameraFilter.class.isAssignableFrom(objVect.getClass())){
					CameraFilter filter = (CameraFilter) objVect;
					cameraFilterSearchListener.resultComponent(filter, loadedClass.classAddress);
				}
				else {
					if (cameraFilterSearchListener != null){
						cameraFilterSearchListener.onError(new MLString("Java class doesn't extends Component", "Classe Java precisa extender Component").toString());
					}
				}
				return;
			}
		}
		if (cameraFilterSearchListener != null){
			cameraFilterSearchListener.onError(new MLString("Script not found", "Script n\u00e3o encontrado").toString());
		}
	}
	
	/**
	 * Instantiates every loaded class and keeps those that are CameraFilters, building each menu
	 * path from getFilterMenu plus the class name. A failed instantiation leaves filterV null, so
	 * that class is skipped.
	 */
	public List<ListedFilter> getFilters(){
		List<ListedFilter> filters = new LinkedList<ListedFilter>();
		for (LoadedClass loadedClass : loadedClassesList){
			try {
				Object filterV = null;

				try {
					if (loadedClass != null && loadedClass.classAddress != null) {
						filterV = loadedClass.classAddress.newInstance();
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException f){
					f.printStackTrace();
				} catch (NoClassDefFoundError g){
					g.printStackTrace();
				} catch (NoSuchMethodError methodError){
					methodError.printStackTrace();
				} catch (Exception e){

				} catch (java.lang.Error f){

				}

				if (filterV != null && filterV != CameraFilter.class &&
					CameraFilter.class.isAssignableFrom(filterV.getClass())) {
					CameraFilter filter = (CameraFilter) filterV;
					String url = filter.getFilterMenu();
					if (url == null){
						url = "";
					}
					// For example, menu Color/ with class Sepia gives Color//Sepia, and the
					// replace collapses it to Color/Sepia. A null or empty menu gives /Sepia, and
					// its leading slash is stripped to leave Sepia.
					url += "/" + loadedClass.className;
					if (url.startsWith("/")) url = url.substring(1);
					url = url.replace("//","/");
					ListedFilter listedFilter = new ListedFilter(loadedClass.className,
						url,
						loadedClass.classAddress);
					filters.add(listedFilter);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return filters;
	}

	/**
	 * These accessors lock the wrapper's own monitor, so each read or write is atomic with respect
	 * to the iteration in propagateExtendClasses.
	 */
	public static int officialClassesCount(){
		synchronized (itsmagicOfficialClasses) {
			return itsmagicOfficialClasses.size();
		}
	}

	public static OfficialClass officialClassAt(int index){
		synchronized (itsmagicOfficialClasses) {
			// An index outside the list throws IndexOutOfBoundsException.
			return itsmagicOfficialClasses.get(index);
		}
	}

	public static void clearOfficialClasses(){
		synchronized (itsmagicOfficialClasses) {
			itsmagicOfficialClasses.clear();
		}
	}

	/**
	 * The duplicate check relies on OfficialClass.equals. The check and the add run under one
	 * lock, so two concurrent calls cannot both insert the same class.
	 */
	public static void addOfficialClass(OfficialClass officialClass){
		synchronized (itsmagicOfficialClasses){
			if (!itsmagicOfficialClasses.contains(officialClass)) {
				itsmagicOfficialClasses.add(officialClass);
			}
		}
	}

	/**
	 * The static accessors lock the plain ArrayList itself; the instance methods above read and
	 * refill it without taking this lock.
	 */
	public static int userClassesCount(){
		synchronized (loadedClassesList) {
			return loadedClassesList.size();
		}
	}

	public static boolean hasUserClasses(){
		synchronized (loadedClassesList) {
			return !loadedClassesList.isEmpty();
		}
	}

	public static LoadedClass userClassAt(int index){
		synchronized (loadedClassesList) {
			return loadedClassesList.get(index);
		}
	}

	public static void clearUserClasses(){
		synchronized (loadedClassesList) {
			loadedClassesList.clear();
		}
	}

	/**
	 * LoadedClass does not override equals, so only the very same object counts as a duplicate.
	 */
	public static void addUserClass(LoadedClass loadedClass){
		synchronized (loadedClassesList){
			if (!loadedClassesList.contains(loadedClass)) {
				loadedClassesList.add(loadedClass);
			}
		}
	}
	
	private void log(String text){
		if (allowLog){
			Log.d(TAG, text);
		}
	}
}
