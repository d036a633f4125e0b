package mellevex.dicom;

import mellevex.dcprocessing.Herpa;
import mellevex.util.Syslog;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * DICOM file specialized for images
 */
public class ImageDicomFile extends DicomFile
{
	private static final long serialVersionUID = 1L;

	public ImageDicomFile( DicomParser parser, boolean isBatch )
	{
		super( parser, isBatch );
	}

	protected ImageDicomFile( DicomParser parser )
	{
		super( parser );
	}

	@Override
	public String getValueForDbNameOnly( String dbname )
	{
		if ( "NOOFFRAMES".equals( dbname ) )
		{
			// A frame count is reported only when Pixel Data (7FE0,0010) exists; Number of Frames
			// (0028,0008) defaults to "1" when absent, and an image without pixels gives "0".
			DicomElement pixelData = m_parser.getDataset().getElement( 0x7fe0, 0x10 );
			if ( pixelData != null )
			{
				return m_parser.getDataset().getElementValue( 0x28, 0x08, "1" );
			}
			else
			{
				return "0";
			}
		}

		return super.getValueForDbNameOnly( dbname );
	}
	
	@Override
	public String getValueForDbName( String dbname )
	{
		// MODALITY is answered from the OMODALITY value, so the two names resolve to the same
		// data.
		if ( "MODALITY".equals( dbname ) )
		{
			return super.getValueForDbName( "OMODALITY" );
		}
		return super.getValueForDbName( dbname );
	}

	/**
	 * Image specific implementation of clearCache()
	 * @param cacheDir cache directory
	 * @param file prefix of the files to be cleared in the cache
	 * @param forStore passed on to the base implementation
	 * @throws IOException if the directory can't be read or a file can't be deleted
	 */
	@Override
	void clearCache( Path cacheDir, String file, boolean forStore ) throws IOException
	{
		super.clearCache( cacheDir, file, forStore );

		Syslog.debugLog( "ImageDicomFile", "clearCache image implementation" );
		try( DirectoryStream< Path > ds = Files.newDirectoryStream( cacheDir, file + "_*.{jpg,j2k,cw1,cw3,raw}" ) )
		{
			for( Path p: ds )
			{
				Syslog.debugLog( "ImageDicomFile", "clearCache " + p );
				// A failed delete throws IOException and leaves the remaining matches in place.
				Files.delete( p );
			}
		}
	}
	
	/**
	 * Image specific implementation of clearProcessed()
	 * @param processedDir processed directory
	 * @param file prefix of the files to be cleared in the processed directory
	 * @param forStore passed on to the base implementation
	 * @throws IOException if the directory can't be read or a file can't be deleted
	 */
	@Override
	void clearProcessed( Path processedDir, String file, boolean forStore ) throws IOException
	{
		super.clearProcessed( processedDir, file, forStore );
		
		Syslog.debugLog( "ImageDicomFile", "clearProcessed image implementation" );
		// The processed directory is not cleared of jpg and raw files, unlike the cache.
		try( DirectoryStream< Path > ds = Files.newDirectoryStream( processedDir, file + "_*.{j2k,cw1,cw3}" ) )
		{
			for( Path p: ds )
			{
				Syslog.debugLog( "ImageDicomFile", "clearCache " + p );
				Files.delete( p );
			}
		}
	}

	@Override
	boolean useBlob()
	{
		return Herpa.useBlob();
	}
}
