/*
 * Collects storage flash details and shows them as a text report in the test panel. getFlashType
 * runs first and sets bEmmc from the product name, and every later read uses that flag to choose
 * between eMMC paths and the sda/UFS paths. Each read method stores one line or parsed value in a
 * field, logs and absorbs IOException, and reports whether its field is non-null. In automatic
 * mode, mPassTask is scheduled after 2000 ms. autoTestFinish returns result 1 with a summary only
 * when all six fields were read, and -1 with "FAIL" otherwise.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.miui.cit.Automatic;
import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.view.CitBaseActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CitFlashLifeCheckActivity extends CitBaseActivity implements Automatic{
	//EMMC flash
	private static final String EMMC_LIFE_A_HANDLE = "/sys/block/mmcblk0/device/life_time_est_typ_a";
	private static final String EMMC_LIFE_B_HANDLE = "/sys/block/mmcblk0/device/life_time_est_typ_b";
	
	//UFS flash
	private static final String UFS_LIFE_HANDLE = "/d/1d84000.ufshc/dump_health_desc";
	private static final String UFS_LIFE_HANDLE_R = "/sys/class/mi_memory/mi_memory_device/ufshcd0/dump_health_desc";

	private static final String EMMC_FLASH_FACTORY_DATE_HANDLE = "/sys/block/mmcblk0/device/date";
	private static final String FLASH_FACTORY_DATE_HANDLE = "/d/1d84000.ufshc/dump_device_desc";
	private static final String FLASH_FACTORY_DATE_HANDLE_R = "/sys/class/mi_memory/mi_memory_device/ufshcd0/dump_device_desc";
	private static final String FLASH_SIZE_HANDLE = "/sys/class/block/sda/size";
	private static final String FLASH_FIRMWARE_VERSION_HANDLE = "/sys/class/block/sda/device/rev";
	private static final String FLASH_VENDOR_NAME_HANDLE = "/sys/class/block/sda/device/vendor";

	private static final String EMMC_FLASH_SIZE_HANDLE = "/sys/class/block/mmcblk0/size";
	private static final String EMMC_FLASH_FIRMWARE_VERSION_HANDLE = "/sys/class/block/mmcblk0/device/fwrev";
	private static final String EMMC_FLASH_VENDOR_NAME_HANDLE = "/sys/class/block/mmcblk0/device/manfid";

	/**
	 * Indexed by the parsed life estimate. getLifeEstString only returns entries 1 through 11, so
	 * entry 0 is never shown.
	 */
	public static final String[] FLASH_LIFE_STRING = {
			"Not defined",
			"0% - 10% device life time used",
			"10% - 20% device life time used",
			"20% - 30% device life time used",
			"30% - 40% device life time used",
			"40% - 50% device life time used",
			"50% - 60% device life time used",
			"60% - 70% device life time used",
			"70% - 80% device life time used",
			"80% - 90% device life time used",
			"90% - 100% device life time used",
			"Exceeded its maximum estimated device life time"
	};

	private Button mBtnPassTest;
	private Button mFailButton;

	/**
	 * Product names that read the UFS health and device descriptors from the alternative _R paths
	 * instead of the default ones.
	 */
	private List ufsRProducts = Arrays.asList("surya","davinci","toco","tucana","phoenix");
	/**
	 * Set only by getFlashType and never reset to false. When false, the sda block paths and UFS
	 * descriptor dumps are used.
	 */
	private boolean bEmmc = false;
	/**
	 * These fields start null and stay null when their read fails. Both the report text and
	 * autoTestFinish test them for null.
	 */
	private String lifeEstA = null;
	private String lifeEstB = null;
	private String factoryDate = null;
	private String flashSize = null;
	private String firmwareVer = null;
	private String vendorName = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setPassButtonEnable(false);
        // All reads happen synchronously here during onCreate, so the fields are filled before any
        // automatic task runs.
        mTestPanelTextView.setText(getFlashInfo());
        // In automatic mode the pass and fail buttons are hidden, and the outcome is reported only
        // through autoTestFinish.
        if(mIsAutoTest){
			setFailButtonEnable(false);
			setPassFailBtnVisiblity(false);
		}
    }

	@Override
	protected void postDelayedAutoTask(){
		mAutoHandler.postDelayed(mPassTask,2000);
	}

	@Override
	protected void autoTestFinish(){
		Intent mIntent = new Intent();
		int res;
		// lifeEstB is also required, so a device whose type B estimate could not be read returns
		// FAIL even though the on-screen report shows "unknow" for it.
		if((lifeEstA != null)
				&&(lifeEstB != null) 
				&&(factoryDate != null) 
				&&(flashSize != null) 
				&&(firmwareVer != null) 
				&&(vendorName != null)){
			mIntent.putExtra("FlashLife", "Flash Life: " + lifeEstA
					+ " " + lifeEstB
					+ "\n" + "Manufacture Date: " + factoryDate
					+ "\n" + "Flash Size: " + flashSize
					+ "\n" + "Firmware Version: " + firmwareVer
					+ "\n" + "Vendor Name: " + vendorName
				);
			// Result code 1 means every value was read, and -1 means at least one is missing.
			res =1;
		}else{
			mIntent.putExtra("FlashLife", "FAIL");
			res =-1;
		}
		setResult(res, mIntent);
		finish();
	}

	@Override
	public String getClassName() {
		return CitFlashLifeCheckActivity.class.getName();
	}

	@Override
	public String description() {
		return CitApplication.getApp().getString(R.string.cit_flash_life_check_title);
	}

	public static String getTitle(Context context) {
		return context.getString(R.string.cit_flash_life_check_title);
	}

	@Override
	protected String getSummary(Context context) {
		return context.getString(R.string.cit_flash_life_check_summary);
	}


	private String getFlashInfo() {
		StringBuffer sb = new StringBuffer();
		// Must come before the reads below, because it sets the bEmmc flag they branch on.
		getFlashType();
		if (!getFlashLifeTime()) {
			sb.append("Can't retrieve flash life time on this device.\n");
		} else {
			sb.append("Device life time estimation type A value:\n"
					+ "     ");
			// lifeEstA is non-null here, because getFlashLifeTime returns true only after it was
			// read.
			sb.append(getLifeEstString(lifeEstA) + "\n");
			sb.append("Device life time estimation type B value:\n"
					+ "     ");
			// The type B value can be missing while type A was read, so it is checked separately.
			sb.append((lifeEstB != null ? getLifeEstString(lifeEstB) : "unknow") + "\n");
		}

		if (!getFactoryDate()) {
			sb.append("Can't retrieve flash manufacture date this device.\n");
		} else {
			sb.append("Flash on this device manufacture date:\n"
					+ "     ");
			sb.append(factoryDate + "\n");
		}

		if (!readFlashSize()) {
			sb.append("Can't retrieve flash size this device.\n");
		} else {
			sb.append("Flash size on this device:\n"
					+ "     ");
			sb.append(flashSize + "\n");
		}

		if (!readFirmwareVersion()) {
			sb.append("Can't retrieve flash firmware version this device.\n");
		} else {
			sb.append("Flash on this device firmware version:\n"
					+ "     ");
			sb.append(firmwareVer + "\n");
		}

		if (!readVendorName()) {
			sb.append("Can't retrieve flash vendor name this device.\n");
		} else {
			sb.append("Flash vendor name on this device:\n"
					+ "     ");
			sb.append(vendorName + "\n");
		}

		return sb.toString();
	}

	/**
	 * Both branches parse the text as hexadecimal, with the first stripping a leading "0x".
	 * Example: "0x0A" gives 10, shown as the 90% - 100% entry, and "0B" gives 11, the exceeded
	 * entry. Text that is not hexadecimal throws NumberFormatException, which is not caught here.
	 */
	private String getLifeEstString(String life){
		int i;
		if(life.startsWith("0x")){
			i = Integer.parseInt(life.replace("0x", ""), 16);
		}else{
			i = Integer.parseInt(life, 16);
		}
		Log.e("CitFlashLifeCheckActivity", "life = " + i);

		// Only values 1 to 11 map to a description. Zero, negative and larger values return
		// "unknow".
		if(i > 0 && i < 12){
			return FLASH_LIFE_STRING[i];
		}
		return "unknow";
	}
	
	/**
	 * Marks eMMC for one exact product name, another exact name and two name prefixes. Every other
	 * product keeps the UFS default, and the method always returns true.
	 */
	private boolean getFlashType() {
			Compate cp = CompateMgr.getCompate("compate_type");
			String product = cp.getProductName();
			if (product.equals("sirius") || product.startsWith("nitrogen")
					|| product.startsWith("platina") ||  product.equals("jason")) {
				bEmmc = true;
			}
			return true;
	}

	private boolean getFlashLifeTime() {
		if (bEmmc) {
			if (readEmmcLifeTime()) {
				Log.e("CitFlashLifeCheckActivity", "Emmc flash");
				return true;
			}
		} else {
			if (readUfsLifeTime()) {
				return true;
			}
		}
		return false;
		
	}

	private boolean getFactoryDate() {
		if (bEmmc) {
			if (readEmmcFactoryDate()) {
				Log.e("CitFlashLifeCheckActivity", "Emmc FactoryDate");
				return true;
			}
		} else {
			if (readFactoryDate()) {
				return true;
			}
		}
		return false;
		
	}

	/**
	 * Success depends only on the type A file, which is read first. A failure on type B just
	 * leaves lifeEstB null and still returns true.
	 */
	private boolean readEmmcLifeTime() {
		try {
			BufferedReader reader =
					new BufferedReader(new FileReader(EMMC_LIFE_A_HANDLE), 256);
			try {
				lifeEstA = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(lifeEstA == null){
			return false;
		}

		try {
			      BufferedReader reader2 =
					    new BufferedReader(new FileReader(EMMC_LIFE_B_HANDLE), 256);
			          try {
					      lifeEstB = reader2.readLine();
				      } finally {
					      reader2.close();
				      }
		      } catch (IOException e) {
			      e.printStackTrace();
		      }
		return true;
	}

	/**
	 * Picks the descriptor dump by product list and scans it line by line. For the two matching
	 * descriptor lines it keeps the text from character 58 onward. Success depends only on
	 * lifeEstA.
	 */
	private boolean readUfsLifeTime() {
		BufferedReader reader; 
		try {
			Compate cp = CompateMgr.getCompate("compate_type");
			String product = cp.getProductName();
			if(CitUtils.checkProductInList(product,ufsRProducts)){
				reader =
					new BufferedReader(new FileReader(UFS_LIFE_HANDLE_R), 256);
			}else{
				reader =
					new BufferedReader(new FileReader(UFS_LIFE_HANDLE), 256);
			}
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					Log.e("CitFlashLifeCheckActivity", "readUfsLifeTime line:" + line);
					if (line.startsWith("Device Descriptor[Byte offset 0x3]")) {
						lifeEstA = line.substring(58);
						Log.e("CitFlashLifeCheckActivity", "lifeEstA:" + lifeEstA);
					}
					if (line.startsWith("Device Descriptor[Byte offset 0x4]")) {
						lifeEstB = line.substring(58);
						Log.e("CitFlashLifeCheckActivity", "lifeEstB:" + lifeEstB);
						// The scan stops at the offset 0x4 line, so a 0x3 line that comes after it
						// is never reached and lifeEstA stays null.
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (lifeEstA != null);
	}

	/**
	 * Takes the first line of the eMMC date file unchanged.
	 */
	private boolean readEmmcFactoryDate() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(EMMC_FLASH_FACTORY_DATE_HANDLE), 256);
			try {
				factoryDate = reader.readLine();
			} finally {
				reader.close();
			}
			  } catch (IOException e) {
					e.printStackTrace();
		}
		return factoryDate != null;

	}
	
	/**
	 * Same path choice as readUfsLifeTime. It keeps the text from character 56 onward of the first
	 * line with the offset 0x12 prefix, then stops.
	 */
	private boolean readFactoryDate() {
		BufferedReader reader;
		try {
			Compate cp = CompateMgr.getCompate("compate_type");
			String product = cp.getProductName();
			if(CitUtils.checkProductInList(product,ufsRProducts)){
				reader =
					new BufferedReader(new FileReader(FLASH_FACTORY_DATE_HANDLE_R), 256);
			}else{
				reader =
					new BufferedReader(new FileReader(FLASH_FACTORY_DATE_HANDLE), 256);
			}
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					Log.e("CitFlashLifeCheckActivity", "readFactoryDate line:" + line);
					if (line.startsWith("Device Descriptor[Byte offset 0x12]")) {
						factoryDate = line.substring(56);
						Log.e("CitFlashLifeCheckActivity", "factoryDate:" + factoryDate);
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (factoryDate != null);
	}

	/**
	 * The first line of the block size file is stored as read, with no unit conversion.
	 */
	private boolean readFlashSize() {
		try {
			BufferedReader reader ;
			if (bEmmc) {
				reader = new BufferedReader(new FileReader(EMMC_FLASH_SIZE_HANDLE), 256);
			} else {
				reader = new BufferedReader(new FileReader(FLASH_SIZE_HANDLE), 256);
			}
			try {
				flashSize = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (flashSize != null);
	}

	private boolean readFirmwareVersion() {
		try {
			BufferedReader reader;
			if (bEmmc) {
				reader = new BufferedReader(new FileReader(EMMC_FLASH_FIRMWARE_VERSION_HANDLE), 256);
			} else {
				reader = new BufferedReader(new FileReader(FLASH_FIRMWARE_VERSION_HANDLE), 256);
			}

			try {
				firmwareVer = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return firmwareVer != null;
	}
	
	/**
	 * For eMMC, the manufacturer id is parsed as hexadecimal, with "0x" removed, and mapped to one
	 * of six fixed names. Example: "0x15" gives 0x15 and its listed name. An id outside those six
	 * leaves vendorName null, so the method returns false. For UFS, the vendor line is stored as
	 * read.
	 */
	private boolean readVendorName() {
		try {
			BufferedReader reader;
			if(bEmmc){
				reader = new BufferedReader(new FileReader(EMMC_FLASH_VENDOR_NAME_HANDLE), 256);
			}else{
				reader = new BufferedReader(new FileReader(FLASH_VENDOR_NAME_HANDLE), 256);
			}
			try {
				if (bEmmc) {
					String buffer = reader.readLine();
					int i = Integer.parseInt(buffer.replace("0x", ""),16);
					if (i == 0x02) {
						vendorName = "CID_MANFID_SANDISK";
					} else if (i == 0x11) {
						vendorName = "CID_MANFID_TOSHIBA";
					} else if (i == 0x13) {
						vendorName = "CID_MANFID_MICRON";
					} else if (i == 0x15) {
						vendorName = "CID_MANFID_SAMSUNG";
					} else if (i == 0x90) {
						vendorName = "CID_MANFID_HYNIX";
					} else if (i == 0xfe){
						vendorName = "CID_MANFID_NUMONYX_MICRON";
					}
				} else {
					vendorName = reader.readLine();
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vendorName != null;
	}
}
