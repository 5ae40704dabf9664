/*
 * Walks the file system roots and stops at the first readable and writable one whose URL contains
 * "card". If none matches, s keeps the last root examined only when that root is readable and
 * writable. In the chosen root it prepares a backup text file and a restore text file. A backup
 * that already holds a digit is copied into the restore file behind an "r" line before the backup
 * is recreated with a "b" line. Each offered action goes to push with its file URL and a label,
 * and each early return calls end.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class BackupTask extends BusyScope
{	
	// check for restore/backup file
	public final void execute()
	{ FileConnection backupConn;
		FileConnection restoreConn;
	  if ( System.getProperty("microedition.io.file.FileConnection.version") == null )
	  { end();
	  	return; // Do nothing; File API not supported
	  }
	  Enumeration list;
		try
	  { list = FileSystemRegistry.listRoots();
	  }
	  catch( SecurityException se )
	  { push( null, "Your MIDlet security setup does not allow back up/restore to file" );
	    end();
	    return;
	  }
	  String s = null;
	  while ( list.hasMoreElements() )
	  { s = "file:///" + list.nextElement();
	    FileConnection fc = null;
	    try
	    { fc = (FileConnection) Connector.open( s );
	    }
	    catch( Throwable t ){ s = null; continue; }
	    // A root that is not readable and writable clears s, e.g. roots A (usable, no card) then B
	    // (unusable) leave s null and the task ends.
	    if( fc.canRead() && fc.canWrite() )
	    { if( s.toLowerCase().indexOf( "card" ) != -1 )
	    	{ break; // stop at the first writable card root
	      }
	    }
	    else
	    	s = null;
	  }
	  if ( s == null ) { end(); return; }
	  try
	  { backupConn = (FileConnection) Connector.open( s + "SiMoneyBackup.txt", Connector.READ_WRITE );
	    restoreConn = (FileConnection) Connector.open( s + "SiMoneyRestore.txt", Connector.READ_WRITE );
		}
		catch ( Throwable t ){ end(); return; }
		// if the backup file holds data, copy it to the restore file before overwriting it
	  if ( backupConn.exists() )
	  { if ( !isEmptyFile( backupConn ) )
	  	{ try
	  		{ if ( restoreConn.exists() ) restoreConn.delete();
	  			restoreConn.create();
	  		}
	  		catch( Throwable t ){ end(); return; }
	  		try
	  	  { writeRestore( "r\n", backupConn, restoreConn );
	  	  }
	  		catch( Throwable t ){ end(); return; }
	  	}
	    // create or recreate backup file 
	  	try
	  	{ backupConn.delete();
	  		backupConn.create();
	  		writeBackupHeader( "b\n", backupConn );
	  		push( s + "SiMoneyBackup.txt", "Backup to file " + "SiMoneyBackup.txt" );
	  	}
	  	catch( Throwable t ){ end(); return; }
		}
		else // create backup file
		{ try
	  	{ backupConn.create();
	    	writeBackupHeader( "b\n", backupConn );
	    	push( s + "SiMoneyBackup.txt", "Backup to file " + "SiMoneyBackup.txt" );
	  	}
	  	catch( Throwable t ){ end(); return; }
		}
		// Checked after the copy, so a restore file just filled from the old backup is offered as
		// well.
		if ( restoreConn.exists() )
		{	if ( !isEmptyFile( restoreConn ) ) push( s + "SiMoneyRestore.txt", "Restore from file " + "SiMoneyRestore.txt" );
		}
	  try
	  { backupConn.close();
	  	restoreConn.close();
	  	end();
	  }
	  catch( Throwable t )
	  { end();
	  }
	}
	
	// true when the file holds no digit
	private static boolean isEmptyFile( FileConnection conn )
	{ int c;
		try
		{	InputStream input = conn.openInputStream();
			while ( true )
			{ c = input.read();
			  if ( c == -1 ) break;
			  if ( Character.isDigit( (char) c ) ){ input.close(); return false; }
			}
			input.close();
		}
		catch( Throwable t ){ return false; }
		return true;
	}
	
	private static void writeBackupHeader( String header, FileConnection conn ) throws IOException
	{ OutputStream output = conn.openOutputStream();
	  byte [] buffer = header.getBytes();
	  for ( int j = 0; j < buffer.length; j++ )
			output.write( buffer[j] );
	  output.close();
  }

	/**
	 * Writes the header, then the whole backup byte by byte, so the restore file is "r\n" followed
	 * by the old backup, including its "b" line.
	 */
	private static void writeRestore( String header, FileConnection backupConn, FileConnection restoreConn ) throws IOException
	{	OutputStream output = restoreConn.openOutputStream();
	  byte [] buffer = header.getBytes();
	  for ( int j = 0; j < buffer.length; j++ )
	    output.write( buffer[j] );
	  InputStream input = backupConn.openInputStream();
	  int c;
	  while ( (c = input.read()) != -1 )
	    output.write( c );
	  input.close();
		output.close();
	}
}
