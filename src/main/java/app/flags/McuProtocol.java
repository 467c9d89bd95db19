package app.flags;

import app.transmission.TransmissionHub;

import com.project.franklin.dcf_new_generation.DcfApplication;

public class McuProtocol {

	final int protoConst01 = 3;
	final int protoConst02 = 1;
	final int protoConst03 = 2;
	final int protoConst04 = 3;
	final int protoConst05 = 4;

	final int protoConst06 = 5;
	final int protoConst07 = 0xFF;
	final int protoConst08 = 0xFF;

	final int protoConst09 = 4;
	final int protoConst10 = 1;
	final int protoConst11 = 5;
	final int protoConst12 = 1;
	final int protoConst13 = 6;
	final int protoConst14 = 1;
	final int protoConst15 = 2;
	final int compatibleMajor = 8;
	final int compatibleMinor = 1;
	final int protoConst18 = 2;
	final int protoConst19 = 1;
	final int protoConst20 = 2;
	final int protoConst21 = 1;
	final int protoConst22 = 0xFF;
	final int protoConst23 = 0xFF;
	final int protoConst24 = 0xFF;
	final int protoConst25 = 0xFF;
	final int protoConst26 = 0xFF;
	final int protoConst27 = 0xFF;
	int state = 0;

	public int queryStatus(int firmwareMajor, int firmwareMinor, int firmwarePatch,
			int modelMajor, int modelMinor, int modelPatch) {

		DcfApplication app = DcfApplication.getInstance();

		TransmissionHub dcfService = app.getAppComponent();

		// firmware major below 1: incompatible (1); model major 2: 2; model major 3 and up: 3.
		if (firmwareMajor < 1) return 1;
		if (modelMajor >= 3) return 3;
		return modelMajor == 2 ? 2 : 0;
	}

	// session feature flags for the same model major: every device reads its antenna power back
	// (64); the basic table has the threshold and monitor (512); the extended table (model 2)
	// 8192 and 128; the multi-channel table (model 3 and up) 32768 and 128.
	public int featureFlags(int modelMajor) {
		if (modelMajor >= 3) return 64 | 32768 | 128;
		return modelMajor == 2 ? 64 | 8192 | 128 : 64 | 512;
	}

	// returns the high byte of the 16-bit checksum
	public byte crc16(byte data[], int length, int offset) {
		int i;
		int crc = 0x0000;

		// reads data[offset] through data[offset + length - 1]; a length of 0 or less returns 0.
		while (length > 0) {
			crc ^= data[offset] << 8;
			for (i = 8; i > 0; i--) {
				if ((crc & 0x8000) != 0) {
					// XOR before the shift; within the low 16 bits this equals shifting and then
					// XORing 0x0700.
					crc ^= 0x8380;
				}
				crc <<= 1;
			}
			length--;
			offset++;
		}

		// crc is never masked to 16 bits; higher bits, including sign bits from negative bytes,
		// only move upward and never reach the returned byte.
		crc = crc >> 8;
		return (byte) crc;
	}

	public boolean isCompatible(int major, int minor) {
		boolean rv;

		DcfApplication app = DcfApplication.getInstance();
		app.getAppComponent().getStateHolder();
		// true only for major 8 with minor 1.
		if (major == compatibleMajor && minor == compatibleMinor) {
			rv = true;
		} else {
			rv = false;
		}

		return rv;
	}

	public boolean isSupported(int proto) {
		return true;
	}
}
