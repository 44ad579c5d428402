/*
 * Scans firmware repository folders for coprocessor binary images, reads version and memory layout
 * bytes from each, and merges new entries into a JSON database file. run finds the package folders
 * and listBinFiles collects their .bin files. Each image is then parsed into an M0Version that is
 * kept once per file name and version. The result is added to what the output file already holds
 * before the file is rewritten. main points run at the repository under the user's home folder and
 * at a path inside the database installation.
 */
package com.st.microxplorer.plugins.memorymap.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.st.microxplorer.maingui.MicroXplorer;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class ParseWBCortexM0FirmwareVersions {
	static final Logger LOG = Logger.getLogger(ParseWBCortexM0FirmwareVersions.class.getName());

	/**
	 * Multiplier for the RAM fields: each unit in the image is one 1024-byte sector, so a byte of
	 * 32 gives 32768 bytes.
	 */
	private final int RAM_SECTOR_SIZE = 1024;
	public static void main(String[] args) {
		try {
			ParseWBCortexM0FirmwareVersions parseWBCortexM0FW = new ParseWBCortexM0FirmwareVersions();
			
			String home = System.getProperty("user.home");
			String inputDirPath = home+"/STM32Cube/Repository/";
			String dbPath=MicroXplorer.getDataBaseInstallationPath();
			
			String outputFilePath =dbPath+"mcu/memory/firmwares_db/STM32WB_CM0.json";
			parseWBCortexM0FW.run(inputDirPath, outputFilePath);
		} catch (Exception e) {e.printStackTrace();}
	}
	public void listBinFiles(File dir, List<File> files) {

			// A plain file passed in is kept whatever its extension; inside folders only files
			// whose extension is exactly the lower-case bin are collected, recursing into
			// subfolders.
			if(dir.isFile()) {
				files.add(dir);
			}
			else if (dir.isDirectory()) {
				File[] filesList = dir.listFiles();

				for (File file : filesList) {
					if (file.isFile()) {
						if(FilenameUtils.getExtension(file.getName()).equals("bin")) {	
							files.add(file);
						}
					} else if (file.isDirectory()) {
						listBinFiles(file, files);
					}
				}
			}
	}
	
	public void run(String inputDirPath, String outputFilePath) throws IOException{

		File fwVersionPath = new File(inputDirPath);

		// Keeps only entries of the input folder whose names contain the firmware package prefix;
		// each is then mapped to its wireless binaries subfolder.
		File[] fwVersionDirs = fwVersionPath.listFiles(new FileFilter() 
	    {
	        public boolean accept(File pathname) 
	        {
	        	
	            return pathname.getName().contains("STM32Cube_FW_WB_"); 
	        }
	    });

		List<File> dirs = new ArrayList<File>();
		for(File dir:fwVersionDirs) {
			dirs.add(new File(dir.getPath()+"/Projects/STM32WB_Copro_Wireless_Binaries"));
		}
		
		List<File> files = new ArrayList<File>();
		
		for(File dir:dirs) {
			listBinFiles(dir, files);
		}

		M0Firmwares firmwares = new M0Firmwares();
		for(File inputFile: files) {

			if(!inputFile.getName().toLowerCase().contains("fus") && !inputFile.getName().toLowerCase().contains("safeboot")){
				FileInputStream in = null;

				LOG.info(String.format("Analysing file : %s%n", inputFile.getParentFile().getName()+"/"+inputFile.getName()));
				try {
					in = new FileInputStream(inputFile);
					byte[] data = new byte[4];
					byte[] ram2b = new byte[1];	
					byte[] ram2a = new byte[1];
					byte[] reserved = new byte[1];
					byte[] flash = new byte[1];
					byte[] majorVersion = new byte[1];
					byte[] minorVersion = new byte[1];
					byte[] subVersion = new byte[1];
					byte[] branchBuild = new byte[1];
					byte[] magic = new byte[4];
					
					// The first eight bytes are read one at a time and the next four into data, so
					// later word reads start at offset 8 and land on multiples of four.
					in.read(ram2b);
					in.read(ram2a);
					in.read(reserved);
					in.read(flash);
					in.read(majorVersion);
					in.read(minorVersion);
					in.read(subVersion);
					in.read(branchBuild);
					in.read(data);

					// wrap(...).array() hands back data itself, so magic and data are the same
					// array and each later read updates both.
					magic = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).array();
					
					boolean eof = false;

					// slide a window over the file until the magic word is found; the bytes before it hold the info
					while(!eof) {
						// From the second pass on, a match leaves ram2b, ram2a, reserved and flash
						// holding bytes 3 down to 0 of the word two before the marker, and the
						// version fields holding bytes 3 down to 0 of the word just before it.
						ram2b[0] = majorVersion[0];
						ram2a[0] = minorVersion[0];
						reserved[0] = subVersion[0];
						flash[0] = branchBuild[0];
						majorVersion[0] = magic[3];
						minorVersion[0] = magic[2];
						subVersion[0] = magic[1];
						branchBuild[0] = magic[0];

						// Reaching the end of the file also ends the loop, and the fields then
						// keep whatever the last window held.
						eof = (in.read(data) == -1);
						magic = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).array();
						int magicInt = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();

						if(magicInt == 0x23372991) {

							break;
						}	
					}

					String sMajorVersion = String.valueOf(majorVersion[0]);
					String sMinorVersion = String.valueOf(minorVersion[0]);
					String sSubVersion = String.valueOf(subVersion[0]);
					int flashSectorSize;
					String firmware = inputFile.getName();
					// Names containing lower-case wb1 use 0x800-byte flash sectors and all others
					// use 0x1000, so a flash byte of 62 gives 126976 or 253952 bytes.
					if(firmware.contains("wb1")) {
						flashSectorSize=0x800;
					}else {
						flashSectorSize=0x1000;	
					}

					// Masking with 0xFF reads each byte as 0 to 255, so a byte of -1 counts as 255
					// sectors rather than as a negative size.
					M0Version m0version = new M0Version(firmware, sMajorVersion, sMinorVersion, sSubVersion, (0xFF & ram2a[0]) * RAM_SECTOR_SIZE,
							(0xFF & ram2b[0]) * RAM_SECTOR_SIZE, (0xFF & flash[0]) * flashSectorSize);



					// Within one scan, each pair of file name and version is kept once, and the
					// first image found wins.
					boolean alreadyExists=false;
					for(M0Version fw: firmwares.getCortexM0_firmware_versions()) {
						if(fw.getFirmware().equals(m0version.getFirmware())) {
							if(fw.getVersion().equals(m0version.getVersion())) {
								alreadyExists=true;
								break;
							}
						}
					}

					if(!alreadyExists) 
						firmwares.addVersion(m0version);

					in.close();	


				} catch (IOException ioe) { 
					// A read failure on any image logs the error and ends the whole process with
					// status 1, so no output is written.
					LOG.error(ioe);
					System.exit(1);

				} finally { 
					if (in != null) { 
						in.close(); 
					} 
				}
			}
		}
		
		
		List<M0Version> addedCortexM0FirmwareVersions = new ArrayList<M0Version>();
		
		 ObjectMapper mapper = new ObjectMapper();
		mapper.enable(SerializationFeature.INDENT_OUTPUT);
		try {

			File outputFile = new File(outputFilePath);
			
			// The existing file must be readable; if reading or parsing it fails, the error is
			// logged and the file is not rewritten.
			M0Firmwares oldM0Firmwares = mapper.readValue(outputFile, M0Firmwares.class);
			
			// Only pairs of firmware name and version that are absent from the file are appended,
			// and existing entries keep their stored values and order.
			for(M0Version fw: firmwares.getCortexM0_firmware_versions()) {
				boolean alreadyExists=false;
				for(M0Version existFw: oldM0Firmwares.getCortexM0_firmware_versions()) {
					if(fw.getFirmware().equals(existFw.getFirmware())) {
						if(fw.getVersion().equals(existFw.getVersion())) {
							alreadyExists=true;
						}
					}	
				}
				if(!alreadyExists) 
					addedCortexM0FirmwareVersions.add(fw);
				
					
			}
			
			if(!addedCortexM0FirmwareVersions.isEmpty()) {	
			
				oldM0Firmwares.getCortexM0_firmware_versions().addAll(addedCortexM0FirmwareVersions);
			}	
		
			// The whole merged set is written back with indentation, replacing the file's content
			// even when nothing was added.
			mapper.writeValue(outputFile, oldM0Firmwares);
			



		} catch (IOException ioe) {
			LOG.error(ioe);
		}
	}
}
