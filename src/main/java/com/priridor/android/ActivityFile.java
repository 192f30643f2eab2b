/*
 * Presents a browser for files under a "Content" folder inside the app-private "data" directory,
 * through a FileListAdapter that holds the node list, the focus and the selection. onCreate reads
 * which save and read actions the caller allows, wires the adapter's listeners and expands the
 * Content node. onCreateOptionsMenu adds the action-bar items, each with its own listener object
 * built around this activity. The create and rename methods store their target node in a field and
 * clear the adapter focus before opening a dialog. onActivityResult imports the file returned for
 * request 900096 into a "dropbox" folder under the root.
 */
package com.priridor.android;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.book.core.FileNode;
import com.book.core.FileUtil;
import com.book.algebra.platform.ImmersiveUi;
import com.b.a.a.k;
import com.priridor.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("AlwaysShowAction")
public class ActivityFile extends Activity {
	
	ReplayMarker pendingAction;
	protected boolean showHiddenFiles = true;	
	
	


	
	void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();		
	}
	
	/**
	 * Hands the caller the extras "filename" and "input" with the given result code; setResult has
	 * to run before finish for the caller to receive them.
	 */
	final void finishWithResult(String fileName, boolean isInput, int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("filename", fileName);
		intent.putExtra("input", isInput);
		setResult(resultCode, intent);
		finish();		
	}
	
	
	protected void refresh() {
		adapter.confirmSelection();		
	}
	
	/**
	 * Chooses collapse or expand from the node's expanded flag, then notifies the list so the rows
	 * are redrawn.
	 */
	protected void toggleSelection(FileNode file) {
		if(file.expanded) {
			adapter.collapse(file);
		} else {
			adapter.expand(file);
		}
		adapter.notifyDataSetChanged();
	}
	
	FileNode renameTarget;
	/**
	 * Moves the selected file into the focused directory and keeps its name, e.g. Content/a.txt
	 * with focus on Content/sub becomes Content/sub/a.txt. Nothing happens without both a
	 * selection and a focused directory, or when File.renameTo fails; on success the selection is
	 * cleared and the list is rebuilt from disk.
	 */
	protected void renameFile() {
		
		FileNode source = adapter.getSelectedFile();
		FileNode focus = adapter.getFocused();
		
		if(source == null || focus == null || !adapter.isFocusedDirectory()) {
			return;
		}
		
		File target = new File(focus.file, source.file.getName());
		
		if(source.file.renameTo(target)) {
			adapter.clearSelection();
			adapter.rebuild();			
			adapter.notifyDataSetChanged();
		}
				
	}
	
	/**
	 * Only a focused node can be renamed, and a focused root directory is refused. The node is
	 * kept in renameTarget before the focus is cleared, so the dialog's listener has to work from
	 * that field; the current name prefills the input.
	 */
	protected void showRenameDialog() {
		FileNode focus = adapter.getFocused();
		if(focus == null) {
			return;
		}
		
		String message = "Enter new name of file";		
		if(adapter.isFocusedDirectory()) {
			if(adapter.isRootFocused()) {
				return;
			}
			message = "Enter new name of Folder";
		}		
		
		TextInputDialog dialog = new TextInputDialog(activity);
		renameTarget = focus;
		adapter.setFocus(null);
		dialog.showInputDialog(
				"Rename", 
				message, 
				focus.file.getName(), 
				"Rename", 
				new RenameFileDialogListener(this, dialog)
		);		
	}
	

	/**
	 * A focused directory that still has entries is refused with a message, so only files and
	 * empty folders reach adapter.deleteFile; the list is rebuilt only when that call reports
	 * success.
	 */
	protected void deleteFile() {
		if(adapter.isFocusedDirectory() && adapter.getFocused().file.list().length != 0) {
			AlertDialogs.showMessage(activity, "Problem", "Folder is not empty");
		} else {
			FileNode target = adapter.getFocused();
			if(target == null) {
				return;
			}
			adapter.setFocus(null);		
			if(adapter.deleteFile(target)) {
				adapter.rebuild();		
				adapter.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * When the focused node is not a directory, adapter.goUp() runs first, so the parent saved in
	 * newItemParent is whatever getFocused() returns after that call.
	 */
	protected void createFolder() {
		FileNode newNode = adapter.getFocused();
		if(newNode == null) {
			showToast("select a parent folder");
			return;
		}
		if(!adapter.isFocusedDirectory()) {
			adapter.goUp();
		}
		TextInputDialog dialog = new TextInputDialog(activity);
		newItemParent = adapter.getFocused();
		adapter.setFocus(null);
		dialog.showInputDialog(
				"Create Folder", 
				"Enter name of new folder", 
				"", 
				"Create", 
				new CreateFolderDialogListener(this, dialog)
		);	
	}

	/**
	 * Unlike createFolder, this does not step up from a focused file: the focus must already be a
	 * directory, or the user is asked to pick one.
	 */
	protected void createFile() {
		FileNode newNode = adapter.getFocused();	
		if(newNode == null || !adapter.isFocusedDirectory()) {
			showToast("select a parent folder");
			return;
		}	
			
		TextInputDialog dialog = new TextInputDialog(activity);
		newItemParent = adapter.getFocused();
		adapter.setFocus(null);
		dialog.showInputDialog(
				"Create File", 
				"Enter name of new file", 
				"", 
				"Create", 
				new CreateFileDialogListener(this, dialog)
		);			 
	}
	
	@Override
	public void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data
	) {
		// Only request 900096 is handled here; every other request code goes to the superclass.
		if(requestCode == 900096) {
			if(resultCode == RESULT_OK) {
				// The result intent is wrapped in k, and a() supplies the Uri whose content is
				// read later through the ContentResolver.
				k dropBox = new k(data);
				ContentResolver resolver = getContentResolver();
				
				Uri uri = dropBox.a();
				
				// Focus moves to the root so the dropbox folder is made directly under it; a null
				// from createFolder or createFile ends the import with a message.
				adapter.focusRoot();				
				FileNode root = adapter.getFocused();
				FileNode folder = adapter.createFolder(root, "dropbox");
				if(folder == null) {
					AlertDialogs.showMessage(this, "Problem", "Could not create dropbox folder");
					return;
				}
				// The new file is named after the Uri's last path segment, e.g. a Uri ending in
				// /notes.txt gives dropbox/notes.txt.
				FileNode newFile = adapter.createFile(folder, uri.getLastPathSegment());
				
				if(newFile == null) {
					AlertDialogs.showMessage(
							activity, 
							"Problem", 
							"could not import to dropbox folder"
					);
					return;
				}				
				
				// Both streams start as null, so the copy below runs only when both opened.
				OutputStream out = null;
				InputStream in = null;
				try {
					out = new FileOutputStream(newFile.file);
					in = resolver.openInputStream(uri);
				} catch (FileNotFoundException e) {
					AlertDialogs.showMessage(
							activity, 
							"Problem", 
							"unable to open dropbox file\r\n" + e.getMessage()
					);
				}
				
				if(in != null && out != null) {
					// Copies in 1024-byte chunks and writes only the n bytes each read returned,
					// so a final partial read of 300 bytes writes just 300; the loop ends when
					// read returns -1.
					byte[] chunk = new byte[1024];
					try {
						int n = in.read(chunk);			
						while(n > 0) {					
							out.write(chunk, 0, n);
							n = in.read(chunk);
						}
						
						// The streams are closed below, whether or not the copy completes. Errors
						// during the copy are swallowed without telling the user.
							
					} catch(Exception e) {
						
					}				
				}
				
				FileUtil.closeQuietly(out);
				FileUtil.closeQuietly(in);
				
				// Rebuilt from the disk, so the new file shows once even where createFile expanded
				// the folder it was created in.
				adapter.rebuild();
				adapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Set to this in onCreate and passed as the Context for dialogs and the adapter.
	 */
	Activity activity;
	/**
	 * Holds the node list, focus and selection that every file action here reads and changes.
	 */
	FileListAdapter adapter;
	/**
	 * Parent directory saved by createFolder and createFile before they clear the focus, for use
	 * once the dialog completes.
	 */
	FileNode newItemParent;
	


	private ListView listView;
	/**
	 * These take the launching intent's enableRead, enableWrite and enableNew extras, defaulting
	 * to true, and decide whether the Read, Save Write and Save New items are added.
	 */
	boolean readEnabled = true;
	boolean writeEnabled = true;
	boolean newEnabled = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();		
		readEnabled = intent.getBooleanExtra("enableRead", true);			
		writeEnabled = intent.getBooleanExtra("enableWrite", true);
		newEnabled = intent.getBooleanExtra("enableNew", true);
		
		activity = this;		
		// The action-bar feature must be requested before setContentView, or requestWindowFeature
		// throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_file);											
		
		adapter = new FileListAdapter(activity, R.layout.item_file);
		adapter.fileSelectListener = new FileRefreshListener(this);	
		adapter.itemSelectedListener = new FileListAddListener(this);	
		listView = (ListView)findViewById(R.id.filelist);
		listView.setAdapter(adapter);
		
		ContextWrapper context = new ContextWrapper(activity); 		
		// The tree starts from a Content directory inside the app-private "data" directory,
		// created on first run; it is the single top-level item and is expanded at once so its
		// children show.
		FileNode root = new FileNode(context.getDir("data", MODE_PRIVATE));
		FileNode contentNode = new FileNode(new File(root.file, "Content"));
		if(!contentNode.file.isDirectory()) {
			contentNode.file.mkdir();
		}
		adapter.items.add(contentNode);
		adapter.expand(contentNode);	
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean enable = true;
		
		
		ActionBar actionBar = getActionBar();
		// Without an action bar the menu is left to the superclass and none of the file actions
		// are added.
		if(actionBar == null) {
			enable = super.onCreateOptionsMenu(menu);
		} else {		

			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("File");
				
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);			
			
			MenuItem dropboxMenu = menu.add("DropBox");
			dropboxMenu.setIcon(R.drawable.tab_dropbox);				
			dropboxMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			dropboxMenu.setOnMenuItemClickListener(new ExportMenuClickListener(this));			
			
			MenuItem emailMenu = menu.add("email");
			emailMenu.setIcon(R.drawable.ic_action_new_email);				
			emailMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			emailMenu.setOnMenuItemClickListener(new EmailMenuClickListener(this));				
		
			MenuItem refreshMenu = menu.add("Move");				
			refreshMenu.setIcon(R.drawable.ic_action_import_export);				
			refreshMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);				
			refreshMenu.setOnMenuItemClickListener(new RefreshMenuClickListener(this));			
			
			MenuItem goUpMenu = menu.add("Rename");
			goUpMenu.setIcon(R.drawable.myron_rename);				
			goUpMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			goUpMenu.setOnMenuItemClickListener(new GoUpMenuClickListener(this));			
			
			// Save Write, Read and Save New depend on the caller's flags; every other item is
			// always added when there is an action bar.
			if(writeEnabled) {
				MenuItem importMenu = menu.add("Save Write");				
				importMenu.setIcon(R.drawable.ic_action_save);				
				importMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);				
				importMenu.setOnMenuItemClickListener(new ImportMenuClickListener(this));			
			}
			
			if(readEnabled) {
				MenuItem openMenu = menu.add("Read");
				openMenu.setIcon(R.drawable.ic_action_read);						
				openMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				openMenu.setOnMenuItemClickListener(new OpenMenuClickListener(this));			
			}
	
			if(newEnabled) {
				MenuItem newMenu = menu.add("Save New");
				newMenu.setIcon(R.drawable.ic_action_new_white);					
				newMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				newMenu.setOnMenuItemClickListener(new GoHomeMenuClickListener(this));					
						
			}		
			
			MenuItem newFolderMenu = menu.add("New Folder");
			newFolderMenu.setIcon(R.drawable.ic_action_collection_new);					
			newFolderMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			newFolderMenu.setOnMenuItemClickListener(new PasteMenuClickListener(this));				
			
			MenuItem deleteMenu = menu.add("Delete");				
			deleteMenu.setIcon(R.drawable.ic_action_discard);	
			deleteMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);	
			deleteMenu.setOnMenuItemClickListener(new CopyMenuClickListener(this));		
	
		}

		return enable;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean enable = true;
		
		// Only the home button is handled, acting as Back; any other item returns false.
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home	            
	            onBackPressed();
	            break;
	        default:
	        	enable = false;
	        	break;
		}
		return enable;
	}

	@Override
	protected void onPostResume () {
		super.onPostResume();
		// Applied after each resume rather than once in onCreate, so it holds whenever the
		// activity comes back to the foreground.
		ImmersiveUi.enableLowProfile(this);
	}	

	
	
}
