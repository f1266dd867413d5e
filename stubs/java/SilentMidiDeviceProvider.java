/*
 * Offers one MIDI device, a synthesizer that is also its own receiver, and returns the same shared
 * instance from getDevice for its single info, rejecting any other info with an exception.
 */
import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * A stand-in for the sound device these machines lack, not part of the game: one MIDI device whose
 * receiver accepts and discards every message, so MidiSystem's default sequencer can connect to it.
 * It is a Synthesizer too, with no instruments, because MicroEmulator's MIDI player also opens
 * MidiSystem's default synthesizer.
 */
public class SilentMidiDeviceProvider extends MidiDeviceProvider {
	static final MidiDevice.Info INFO = new MidiDevice.Info("Silent", "stand-in", "discards MIDI", "1") {};
	static final Device DEVICE = new Device();

	public MidiDevice.Info[] getDeviceInfo() { return new MidiDevice.Info[] {INFO}; }

	public MidiDevice getDevice(MidiDevice.Info info) {
		if (info != INFO) throw new IllegalArgumentException(String.valueOf(info));
		return DEVICE;
	}

	static class Device implements Synthesizer, Receiver {
		private boolean open;
		public MidiDevice.Info getDeviceInfo() { return INFO; }
		public void open() { open = true; }
		public void close() { open = false; }
		public boolean isOpen() { return open; }
		public long getMicrosecondPosition() { return -1; }
		public int getMaxReceivers() { return -1; }
		public int getMaxTransmitters() { return 0; }
		public Receiver getReceiver() { return this; }
		public List<Receiver> getReceivers() { return Collections.<Receiver>singletonList(this); }
		public Transmitter getTransmitter() throws MidiUnavailableException { throw new MidiUnavailableException("no transmitters"); }
		public List<Transmitter> getTransmitters() { return Collections.<Transmitter>emptyList(); }
		/**
		 * Each message is dropped here, unlike the receiver of a real Java Sound synthesizer,
		 * which plays it.
		 */
		public void send(MidiMessage message, long timeStamp) {}
		public int getMaxPolyphony() { return 0; }
		public long getLatency() { return 0; }
		public MidiChannel[] getChannels() { return new MidiChannel[0]; }
		public VoiceStatus[] getVoiceStatus() { return new VoiceStatus[0]; }
		public boolean isSoundbankSupported(Soundbank soundbank) { return false; }
		public boolean loadInstrument(Instrument instrument) { return false; }
		public void unloadInstrument(Instrument instrument) {}
		public boolean remapInstrument(Instrument from, Instrument to) { return false; }
		public Soundbank getDefaultSoundbank() { return null; }
		public Instrument[] getAvailableInstruments() { return new Instrument[0]; }
		public Instrument[] getLoadedInstruments() { return new Instrument[0]; }
		public boolean loadAllInstruments(Soundbank soundbank) { return false; }
		public void unloadAllInstruments(Soundbank soundbank) {}
		public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) { return false; }
		public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {}
	}
}
