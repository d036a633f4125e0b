/*
 * Decides which cloud DICOM store path to use and wraps it in a CloudDicomStore. Project, region,
 * dataset and store ID are read from environment variables when the object is created, and the
 * constructor throws if any of them is empty. A path is taken from the study's database row first,
 * then from an explicit store path, and otherwise built from those four values.
 */
package com.calretro.cloud.pacs;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;

public class CloudAccess
{
	private String healthcareProject = Utils.GetEnv("GCLOUD_HEALTHCARE_PROJECT", "");
	private String healthcareRegion = Utils.GetEnv("GCLOUD_HEALTHCARE_REGION", "");
	private String healthcareDataset = Utils.GetEnv("GCLOUD_HEALTHCARE_DATASET", "");
	private String healthcareDicomId = Utils.GetEnv("GCLOUD_HEALTHCARE_DICOMID", "");

	private static final String DICOM_NAME = "projects/%s/locations/%s/datasets/%s/dicomStores/%s";

	public CloudAccess() throws Exception
	{
		// The variables are checked in field order, so only the first missing one is reported.
		if (healthcareProject.isEmpty()) {
			throw new Exception("GCLOUD_HEALTHCARE_PROJECT environment variable is not set");
		} else if (healthcareRegion.isEmpty()) {
			throw new Exception("GCLOUD_HEALTHCARE_REGION environment variable is not set");
		} else if (healthcareDataset.isEmpty()) {
			throw new Exception("GCLOUD_HEALTHCARE_DATASET environment variable is not set");
		} else if (healthcareDicomId.isEmpty()) {
			throw new Exception("GCLOUD_HEALTHCARE_DICOMID environment variable is not set");
		}
	}

	/**
	 * With no database row and a null storePath, values p, r, d and s give
	 * "projects/p/locations/r/datasets/d/dicomStores/s".
	 */
	private CloudDicomStore CreateDicomStore(String study, String storePath) throws Exception
	{
		String dicomStorePath = "";

		if(null != study && !study.isEmpty()) {
			dicomStorePath = getDicomStorePath(study);
		}
		if(dicomStorePath.isEmpty() && null != storePath && !storePath.isEmpty()) {
			dicomStorePath = storePath;
		}
		if(dicomStorePath.isEmpty()) {
			dicomStorePath = String.format(DICOM_NAME, healthcareProject, healthcareRegion, healthcareDataset,
					healthcareDicomId);
		}

		return new CloudDicomStore(dicomStorePath);
	}

	/**
	 * Returns the DSTOID of the first matching row with one trailing slash removed, or an empty
	 * string when no row matches or any error occurs; the table name comes from the STUDYTBL
	 * setting.
	 */
	public static String getDicomStorePath(String study)
	{
		try {
			// Get study table
			String studyTable = IMEnvBase.getEnv("STUDYTBL");

			String query = "SELECT DSTOID FROM " + studyTable + " WHERE STYIUID = ?";
			String strStoreID = "";
			try (SmartPreparedStatement select = EPDBConnector.getCachedSps(query)) {
				select.setStringArg(1, study);

				try (ResultSet rs = select.executeQuery()) {

					if(rs.next()) {
						strStoreID = rs.getString(1);
						if(strStoreID.endsWith("/")) {
							// Strip the trailing slash
							strStoreID = strStoreID.substring(0, strStoreID.length() - 1);
						}
					}
				}
			}

			return strStoreID;
		}
		catch (Throwable th) {
			System.out.println("Issue while accessing dataSetID");
		}

		return "";
	}

	/**
	 * The store path kept in the study's meta directory (file "dicomstore", written as
	 * StorePath="..."), or an empty string when there is none.
	 */
	public String getStorePathFromMeta(String study)
	{
		try {
			Meta meta = Meta.getMeta(study, false);
			File storeFile = new File(meta.getLocation() + "/dicomstore");
			if(!meta.exists() || !storeFile.isFile()) {
				return "";
			}
			// For content 'StorePath="projects/a"' the result is "projects/a"; if the closing
			// quote is missing, the rest of the content is returned, and a missing file or marker
			// gives "".
			String content = new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8).trim();
			int start = content.indexOf("StorePath=\"");
			if(start == -1) {
				return "";
			}
			start += "StorePath=\"".length();
			int end = content.indexOf('"', start);
			return end == -1 ? content.substring(start) : content.substring(start, end);
		}
		catch (Throwable th) {
			return "";
		}
	}

	/**
	 * Delegates with no explicit store path, so only the database lookup or the environment
	 * default can apply.
	 */
	public CloudDicomStore getDicomStoreForStudy(String study) throws Exception
	{
		return CreateDicomStore(study, null);
	}

	public CloudDicomStore getDicomStoreForStudy(String study, String storePath) throws Exception
	{
		return CreateDicomStore(study, storePath);
	}
}
