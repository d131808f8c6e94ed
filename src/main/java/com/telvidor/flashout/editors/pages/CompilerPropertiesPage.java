/*
 * Builds an mtasc parameter string from field editors whose values live in the plugin preference
 * store under keys unique to the edited log file. Each field change stores its value and calls
 * updateCompileString, which rewrites compillerString and shows it in a preview label. Choosing a
 * swf also loads it into the preview page. compile hands the current string to the compilation
 * status page. Source class paths come from the project's .classpath file and also decide the
 * -main argument.
 */
package com.telvidor.flashout.editors.pages;

import com.telvidor.flashout.FlashoutPlugin;
import com.telvidor.flashout.editors.FlashoutEditor;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CompilerPropertiesPage extends Composite  {

	IPreferenceStore preferenceStore;
	private FlashoutEditor root;
	private FileFieldEditor swf;
	private FileFieldEditor mainClass;

	private BooleanFieldEditor msvcTag;
	private BooleanFieldEditor keepTag;
	private BooleanFieldEditor strictTag;
	private BooleanFieldEditor separateTag;
	private BooleanFieldEditor mxTag;
	private BooleanFieldEditor excludeTag;
	private FileFieldEditor excludeFile;
	private BooleanFieldEditor custom;

	private StringFieldEditor castomStringTags;
	private StringFieldEditor additionalTags;

	private Label result;

	/**
	 * Rebuilt from scratch on each updateCompileString call; checkClassPathes and checkTag append
	 * to it, so they only make sense during that call.
	 */
	private String compillerString;
	private DirectoryFieldEditor projectClassPath;

	public CompilerPropertiesPage(Composite parent, FlashoutEditor root) {
		super(parent, SWT.NONE);
		this.root = root;
		createControls();
	}

	public void createControls(){
		Composite fieldComposite = this;
		
		preferenceStore = FlashoutPlugin.getDefault().getPreferenceStore();

		String start = "";

		// Needs the log editor to have a file input already, because the file location becomes the
		// key prefix.
		String f = root.getLogsPage().getEditorFile().getLocation().toString();
		// Each token gets a trailing underscore, so /ws/proj/app.log gives ws_proj_app_log_ and
		// keys such as ws_proj_app_log__swfFile_for_compilation_; the same file always maps to the
		// same keys.
		StringTokenizer tokenizer = new StringTokenizer(f, " \t/\\:-.");

		while(tokenizer.hasMoreTokens()){
			start = start + tokenizer.nextToken() + "_";
		}

		swf = (FileFieldEditor)addPreferencesField(new FileFieldEditor(start + "_swfFile_for_compilation_", "Path to swf",  fieldComposite));
		swf.setFileExtensions(new String[]{"*.swf"});
		mainClass = (FileFieldEditor)addPreferencesField(new FileFieldEditor(start + "_root_class_", "Root (main) class",  fieldComposite));
		mainClass.setFileExtensions(new String[]{"*.as"});

		msvcTag = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_msvc_",
				"-msvc : use Microsoft Visual Studio errors style formating install of Java style (for file names and lines number).",
				fieldComposite));

		keepTag = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_keep_",
				"-keep : keep AS2 classes compiled by MCC into the SWF (this could cause some classes to be present two times if also compiled with MTASC).",
				fieldComposite));

		strictTag = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_strict_",
				"-strict : will use strict compilation mode which require that all variables are explicitely typed.",
				fieldComposite));

		separateTag = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_separate_",
				"-separate : will split classes into different clips, like MMC does (this makes SWF bigger). ",
				fieldComposite));

		mxTag = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_mx_",
				"-mx : use precompiled MX classes (see section on V2 components below).",
				fieldComposite));

		excludeTag = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_exclude_",
				"-exclude file : exclude code generation of classes listed in specified file (format is one full class path per line). ",
				fieldComposite));
		excludeFile = (FileFieldEditor)addPreferencesField(new FileFieldEditor(start + "_exclude file_", "exclude file:",  fieldComposite));

		additionalTags = (StringFieldEditor)addPreferencesField(new StringFieldEditor(start + "_additionals_", "additionals params for compilation:",  fieldComposite));

		custom = (BooleanFieldEditor)addPreferencesField( new BooleanFieldEditor(start + "_custom_mode_",
				"use custom compiller params",
				fieldComposite));

		castomStringTags = (StringFieldEditor)addPreferencesField(new StringFieldEditor(start + "_custom_", "custom string params for mtasc:",  fieldComposite));

		// preview of the resulting compiler parameters
		result = new Label(fieldComposite, SWT.NONE);
		result.setSize(300, 100);
		result.setText("text preview");

		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.spacing = 8;
		setLayout(fillLayout);

		// register listeners
		custom.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				custom.store();
				updateCompileString();
				refreshControlsEnabledState();
			}
		});
		// Applies the stored custom flag to the enabled state before any change event arrives.
		refreshControlsEnabledState();

		excludeTag.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				excludeTag.store();
				updateCompileString();
				checkForExcludeTag();
			}
		});
		// Runs after refreshControlsEnabledState, so excludeFile ends up enabled whenever the
		// exclude flag is set, even in custom mode.
		checkForExcludeTag();

		updateCompileString();

		// Loads a previously stored swf into the preview right away.
		if(!swf.getStringValue().equals("")){
			root.getSwfPreviewPage().loadMovie(swf.getStringValue());
		}
	}

	
	/**
	 * Binds a field to the store, loads its stored value, and installs a listener that writes each
	 * change back and rebuilds the string, with the swf field also reloading the preview. Returns
	 * the same field so callers can cast it back.
	 */
	private FieldEditor addPreferencesField(final FieldEditor field){
		field.setPreferenceStore(preferenceStore);
		field.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				field.store();
				
				updateCompileString();
				if(field == swf)
					root.getSwfPreviewPage().loadMovie(swf.getStringValue());
			}
		});
		field.load();
		return field;
	}
	
	
	public void compile(){
		// Rebuilds first so the string passed on matches the current field values.
		updateCompileString();
		root.getCompilationStatusPage().compile(compillerString);
	}

	/**
	 * Order is -swf, then either the custom text alone or class paths with -main, -exclude, the
	 * switches and extra params. E.g. swf out.swf with only strict checked and no class paths or
	 * main class gives  -swf "out.swf" -strict  with a trailing space.
	 */
	public void updateCompileString(){
		compillerString = "";

		if(!swf.getStringValue().equals(""))
			compillerString = compillerString + " -swf \"" + swf.getStringValue() + "\"";

		if(custom.getBooleanValue()){
			// Custom text is appended with no separating space, and every other field is ignored
			// in this mode.
			compillerString = compillerString + castomStringTags.getStringValue();
			result.setText(compillerString);
			return;
		}

		checkClassPathes();

		// -exclude is added only when the flag is on and a file is named.
		if(excludeTag.getBooleanValue() && !excludeFile.getStringValue().equals(""))
			compillerString = compillerString + " -exclude \"" + excludeFile.getStringValue() + "\"";

		checkTag(msvcTag, "-msvc");
		checkTag(keepTag, "-keep");
		checkTag(strictTag, "-strict");
		checkTag(separateTag, "-separate");
		checkTag(mxTag, "-mx");

		if(!additionalTags.getStringValue().equals(""))
			compillerString = compillerString + " " + additionalTags.getStringValue();

		result.setText(compillerString);
	}

	/**
	 * Reads the project's .classpath XML and collects the location of each AS2Classpath entry
	 * whose type is source, with slashes normalized. A text of . means the project root, and
	 * anything else a folder of that name.
	 */
	public ArrayList getClasspathes()   {
		ArrayList pathes = new ArrayList();
		IProject project = root.getLogsPage().getProject();

		SAXBuilder builder = new SAXBuilder();
		// external entities resolve to nothing
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// Runs outside the try, so the caller must have a project.
		File file = project.getFile(".classpath").getLocation().toFile();

        // Any exception inside is swallowed and the paths gathered so far, possibly none, are
        // returned.
        try {
            Document doc = builder.build(file);
            Element root = doc.getRootElement();
            List xmlClasspathes = root.getChildren("AS2Classpath");


            for(Iterator iter = xmlClasspathes.iterator(); iter.hasNext();){
				Element element = (Element)iter.next();

				// An entry without a type attribute throws here, and the catch returns the paths
				// found before it.
				if(element.getAttributeValue("type").equals("source")){
					String s = element.getTextNormalize();
					IContainer container = null;

					if(s.equals("."))
						container = project;
					else
						container = project.getFolder(s);

					if(container != null)
						pathes.add(container.getLocation().toString().replaceAll("\\\\", "/"));
				}
			}
            	return pathes;
		} catch (JDOMException e) {
		} catch (Exception e) {
		}

		return pathes;
	}

	/**
	 * Custom mode enables only the custom string field and disables the listed ones; otherwise the
	 * reverse, with excludeFile also following the exclude flag. The swf field is not listed and
	 * stays enabled.
	 */
	private void refreshControlsEnabledState() {
		boolean c = custom.getBooleanValue();

		castomStringTags.setEnabled(c, this);

		FieldEditor [] fields = {
		mainClass,
		msvcTag,
		keepTag,
		additionalTags,
		strictTag ,
		separateTag,
		mxTag,
		excludeTag,
		excludeFile
		};

		for (int i = 0; i < fields.length; i++) {
			fields[i].setEnabled(!c, this);
		}
		if(!c)
			excludeFile.setEnabled(excludeTag.getBooleanValue(), this);
	}

	private void checkForExcludeTag() {
		boolean c = excludeTag.getBooleanValue();
		excludeFile.setEnabled(c, this);
	}


	/**
	 * Appends a -cp for each source path and derives -main by cutting off the longest path the
	 * main class path starts with: paths /ws/p and /ws/p/src with main /ws/p/src/app/Main.as give
	 * rootMainDir /ws/p/src and -main "app/Main.as".
	 */
	private void checkClassPathes() {
		ArrayList pathes = getClasspathes();

		String mainClassPath = mainClass.getStringValue();
		StringBuffer sb = new StringBuffer();
		String rootMainDir = "";

		mainClassPath = mainClassPath.replaceAll("\\\\", "/");

		for(Iterator iter = pathes.iterator(); iter.hasNext();){
			String path = (String)iter.next();

			if(mainClassPath.startsWith(path) && path.length() > rootMainDir.length())
				rootMainDir = path;

			sb.append(" -cp \"" + path + "\" ");
		}

		compillerString = compillerString + sb.toString();

		if(!mainClassPath.equals("")){
			// With no matching path rootMainDir stays empty and the full path is passed.
			String result = mainClassPath.substring(rootMainDir.length());
			if(result.startsWith("\\") || result.startsWith("/"))
				result = result.substring(1);

			compillerString = compillerString + " -main \"" + result + "\"";
		}
	}


	/**
	 * Appends the switch with a space on both sides when checked, so adjacent switches end up
	 * separated by two spaces.
	 */
	private void checkTag(BooleanFieldEditor tagField, String tagString) {
		if(tagField.getBooleanValue())
			compillerString = compillerString + " " + tagString + " ";
	}


}
