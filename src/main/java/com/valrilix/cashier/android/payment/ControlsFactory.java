/*
 * Turns control descriptions into view-model controls, keeping their order and dropping any whose
 * type has no case here. Right after construction, input and display-input controls go to one
 * optional callback, and button and display-button controls go to another, so callers can wire
 * them before use. Combobox, label and amount controls get no callback.
 */
package com.valrilix.cashier.android.payment;

import com.valrilix.cashier.android.payment.model.controls.AmountInputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ButtonControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ComboboxControlDescription;
import com.valrilix.cashier.android.payment.model.controls.ControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispButtonControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispComboboxControlDescription;
import com.valrilix.cashier.android.payment.model.controls.DispInputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.InputControlDescription;
import com.valrilix.cashier.android.payment.model.controls.LabelControlDescription;
import com.valrilix.cashier.android.payment.viewmodel.AmountControl;
import com.valrilix.cashier.android.payment.viewmodel.ButtonControl;
import com.valrilix.cashier.android.payment.viewmodel.ComboboxControl;
import com.valrilix.cashier.android.payment.viewmodel.Control;
import com.valrilix.cashier.android.payment.viewmodel.DispButtonControl;
import com.valrilix.cashier.android.payment.viewmodel.DispComboboxControl;
import com.valrilix.cashier.android.payment.viewmodel.DispInputControl;
import com.valrilix.cashier.android.payment.viewmodel.InputControl;
import com.valrilix.cashier.android.payment.viewmodel.LabelControl;
import com.valrilix.cashier.android.payment.viewmodel.ValuedControl;

import java.util.ArrayList;

public class ControlsFactory {
	/**
	 * The callback receives each newly built control before it is added to the result; either
	 * initializer may be null to skip that step.
	 */
	public interface ControlInitializer {
		public void initializeControl(Control control);
	}

	public static final ArrayList<Control> createControlsFromDescriptions(ArrayList<ControlDescription> descriptions, ControlInitializer inputControlsInitializer, ControlInitializer buttonControlsInitializer) {
		ArrayList<Control> result = new ArrayList<Control>();
		for (ControlDescription description : descriptions) {
			ValuedControl control = null;
			// Each cast assumes the description's reported type matches its class; a mismatch
			// throws ClassCastException.
			switch (description.getControlType()) {
				case INPUT:
					control = new InputControl((InputControlDescription) description);
					if (inputControlsInitializer != null) {
						// Input controls are initialized before being added, so the callback sees
						// the control while it is still absent from the result.
						inputControlsInitializer.initializeControl(control);
					}
					break;
				case BUTTON:
					control = new ButtonControl((ButtonControlDescription) description);
					if (buttonControlsInitializer != null) {
						buttonControlsInitializer.initializeControl(control);
					}
					break;
				case COMBOBOX:
					control = new ComboboxControl((ComboboxControlDescription) description);
					break;
				case DISP_BUTTON:
					control = new DispButtonControl((DispButtonControlDescription) description);
					if (buttonControlsInitializer != null) {
						buttonControlsInitializer.initializeControl(control);
					}
					break;
				case DISP_INPUT:
					control = new DispInputControl((DispInputControlDescription) description);
					if (inputControlsInitializer != null) {
						inputControlsInitializer.initializeControl(control);
					}
					break;
				case DISP_COMBOBOX:
					control = new DispComboboxControl((DispComboboxControlDescription) description);
					break;
				case LABEL:
					control = new LabelControl((LabelControlDescription) description);
					break;
				case TO_AMOUNT:
				// Both amount kinds share one control class, distinguished only by their
				// description.
				case FROM_AMOUNT:
					control = new AmountControl((AmountInputControlDescription) description);
					break;
				// Unhandled types leave control null and are left out of the result, so the result
				// can be shorter than the input.
				default:
					break;
			}
			if (control != null) {
				result.add(control);
			}
		}
		return result;
	}
}
