/*
 * Writes a table of worklist rows as a CSV file in an export directory under TMP and returns the
 * path under which the web server can serve that file. exportWorklistData makes sure the directory
 * exists, along with a symbolic link to it from DOCUMENT_ROOT. It then builds a file name from the
 * list name and an export id, and writes a header row from the chosen columns followed by one
 * quoted line per data row. generateExportId supplies the id when the caller passes none.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.evo.shared.ExportHeaderList;
import com.calretro.pacs.evo.shared.ExportHeaderRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.exception.EPException;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

public class WorklistExportToolbox {

    /**
     * A random UUID string, used as the unique part of an export file name.
     */
    public static String generateExportId(){

        return UUID.randomUUID().toString();
    }

    public static String exportWorklistData(String exportId, String listName, TableRecord tableRec, ExportHeaderList headerParam ) throws EPException { 
        
        String publicFilePathString = null;

        if ( tableRec != null && tableRec.getData()!=null && tableRec.getColIdOrder()!=null){ //TODO check if return null or exception if cannot export?
            
            // build exportDir path string, and create if necessary
            String exportDirName = "export";
            
            Path tmpDir = Paths.get( IMEnvBase.getEnv("TMP") );
            Path exportDir = tmpDir.resolve(exportDirName);
            // A failure to create the directory is logged and turned into an EPException.
            // createDirectory also needs TMP itself to exist.
            if ( !exportDir.toFile().exists() || !exportDir.toFile().isDirectory() ){
                try{
                    Files.createDirectory(exportDir);                    
                } catch(IOException e){
                    Helper.defaultCatch(e);
                    throw new EPException("Export failed");
                }                    
            }
            
            // build DocumentRoot/exportDirName path string, and build symbolic link to export directory if needed (link for http file serving)
            Path docDir = Paths.get( IMEnvBase.getEnv("DOCUMENT_ROOT") );
            Path docExportLink = docDir.resolve(exportDirName);
            // The link from the document root to the export directory is what lets the returned
            // public path be fetched over HTTP. An existing entry of that name is kept as it is.
            if ( !docExportLink.toFile().exists() ){
                try{
                    Files.createSymbolicLink(docExportLink, exportDir);
                } catch(IOException e){
                    Helper.defaultCatch(e);
                    throw new EPException("Export failed");
                }                    
            }
    
            // build csv file name
            String fileUniqueId = exportId;
            if ( fileUniqueId==null ){
                fileUniqueId = generateExportId();
            }
            // Slashes in the list name become underscores. For example, list 'a/b' with id 'x'
            // gives 'a_b_x.csv' and the public path '/export/a_b_x.csv'.
            String filename = listName.replace("/", "_")+ "_" + fileUniqueId + ".csv";
            
            // build public path string
            publicFilePathString = "/" + exportDirName + "/" + filename;            
    
            // build local file path string
            Path exportBase = exportDir.toAbsolutePath().normalize();
            Path localFilePath = exportBase.resolve(filename).normalize();
            // The normalized file path must lie strictly inside the export directory; a name that
            // resolves elsewhere, or to the directory itself, is refused.
            if ( !localFilePath.startsWith(exportBase) || localFilePath.equals(exportBase) ){
                throw new EPException("Export failed");
            }
            String localFilePathString = localFilePath.toString();
    

            try{
                BufferedWriter	out = new BufferedWriter(new FileWriter(localFilePathString));
                
                // build head
                StringBuffer sb = new StringBuffer();
                for ( ExportHeaderRecord rec: headerParam.getList() ){
                    // Header columns absent from the table's column order are left out of the
                    // header. setNum stores each found index on its record, and the row loop reads
                    // that index, so the header must be built first.
                    int num = tableRec.getColIdOrder().getIndex(rec.getColId());
                    if (num==-1){ // column id not found
                        continue;
                    }
                    rec.setNum(num);
                    if ( sb.length()>0){
                        sb.append(",");
                    }
                    sb.append("\"").append(rec.getName()).append("\"");
                }
                sb.append("\n");
                out.write(sb.toString()); // write head
                
                // build content
                for ( List<String> row: tableRec.getData() ){
                    sb = new StringBuffer();
                    for ( ExportHeaderRecord rec: headerParam.getList() ){
                        EPTypeShared sharedType = rec.getSharedType();
                        // Each cell is read by the index stored on its header record.
                        String text = row.get(rec.getNum());
                        if ( sb.length()>0){
                            sb.append(",");

                        }
                        sb.append("\"");
                        if (text!=null){
                            // Double quotes become single quotes so that cell text cannot close
                            // the surrounding quoted field. A null cell is written as an empty
                            // quoted field.
                            text = text.replace("\"","'");
                            String value = sharedType.displayTextForExport(text, rec.getFormatString());
                            sb.append(value);                                
                        }
                        sb.append("\"");
                    }
                    sb.append("\n");
                    out.write(sb.toString());
                }
                out.close();
            }
            catch ( FileNotFoundException e ){
                e.printStackTrace();                    
            }
            catch ( IOException e ){
                e.printStackTrace();
            }
        } 
        return publicFilePathString;
    } //exportWorklistData

    public static void cleanup(String id) {
    }

}
