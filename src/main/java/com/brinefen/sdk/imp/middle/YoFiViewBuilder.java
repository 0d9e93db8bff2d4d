/*
 * Picks the content view that the container activity shows from a function code in the launch
 * Bundle. create reads FUNCTION_CODE and builds one view per known code, passing the activity and
 * the whole bundle to it; any other code yields null.
 */
package com.brinefen.sdk.imp.middle;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.view.ChatView;
import com.brinefen.sdk.imp.middle.view.CheckUpdateView;
import com.brinefen.sdk.imp.middle.view.ContactView;
import com.brinefen.sdk.imp.middle.view.MenuView;
import com.brinefen.sdk.imp.middle.view.PopView;
import com.brinefen.sdk.imp.middle.view.SwitchView;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.interfaces.IViewBuilder;

public class YoFiViewBuilder implements IViewBuilder {
	
	@Override
	public IContainerView create(ContainerActivity mContext, Bundle data) {
		IContainerView contentView = null;
		
		// Bundle.getInt returns 0 when the key is absent, and no function code is 0, so a bundle
		// without FUNCTION_CODE falls to default and gives null.
		switch (data.getInt(Constants.FUNCTION_CODE)) {
		case Constants.FUNC_CODE_CHECK_UPDATE: {
			contentView = new CheckUpdateView(mContext, data);
			break;
		}
		case Constants.FUNC_CODE_SWITCH: {
			contentView = new SwitchView(mContext, data);
			break;
		}
		// The bind code builds the same SwitchView as the switch code, with the same arguments.
		case Constants.FUNC_CODE_BIND:
			contentView = new SwitchView(mContext, data);
			break;
			
		case Constants.FUNC_CODE_MENU: {
			contentView = new MenuView(mContext, data);
			break;
		}
		case Constants.FUNC_CODE_POP: {
			contentView = new PopView(mContext, data);
			break;
		}
		case Constants.FUNC_CODE_CONTACT: {
			contentView = new ContactView(mContext, data);
			break;
		}
		case Constants.FUNC_CODE_CHAT: {
			contentView = new ChatView(mContext, data);
			break;
		}

		default:
			break;
		}
		
		return contentView;
	}
}
