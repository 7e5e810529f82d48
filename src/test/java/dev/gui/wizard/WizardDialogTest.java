package dev.gui.wizard;

import static dev.gui.SwingTestSupport.*;
import static org.junit.Assert.*;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WizardDialogTest
{
	static class Pane extends WizardPane
	{
		String next;
		int finish;
		String activatedFrom = "-";

		Pane(String name, String next, int finish)
		{
			setName(name);
			this.next = next;
			this.finish = finish;
		}

		public boolean canNext()
		{
			return next != null;
		}

		public String next()
		{
			return next;
		}

		public boolean canFinish()
		{
			return finish == 1;
		}

		public int finish()
		{
			return finish;
		}

		public void activate(String last)
		{
			activatedFrom = last;
		}
	}

	@Test
	public void nextBackAndButtonsFollowThePanes() throws Exception
	{
		final WizardDialog w = new WizardDialog();
		final Pane a = new Pane("a", "b", 0), b = new Pane("b", null, 1);
		onEdt(() -> {
			w.addWizardPane(a);
			w.addWizardPane(b);
			w.setActiveWizardPane(a);
			assertNull(a.activatedFrom);
			assertFalse(w.btnBack.isEnabled());
			assertTrue(w.btnNext.isEnabled());
			assertFalse(w.btnFinish.isEnabled());
			w.btnNext.doClick();
			assertSame(b, w.fActiveWizardPane);
			assertEquals("a", b.activatedFrom);
			assertEquals("a", b.getBackPaneName());
			assertTrue(w.btnBack.isEnabled());
			assertFalse(w.btnNext.isEnabled());
			assertTrue(w.btnFinish.isEnabled());
			w.btnBack.doClick();
			assertSame(a, w.fActiveWizardPane);
			a.next = "nowhere";
			w.doNext();
			assertSame(a, w.fActiveWizardPane);
		});
		w.dispose();
	}

	private boolean run(final boolean finish) throws Exception
	{
		final WizardDialog w = new WizardDialog();
		final Pane p = new Pane("p", null, 0);
		w.addWizardPane(p);
		FutureTask<Boolean> call = startModal(() -> w.executeModal());
		waitForWindow(WizardDialog.class);
		onEdt(() -> {
			if (finish)
			{
				w.doFinish();
				assertTrue("finish() == 0 must keep the wizard open", w.isVisible());
				p.finish = 1;
				w.doFinish();
			}
			else
				w.btnCancel.doClick();
		});
		boolean result = call.get(10, TimeUnit.SECONDS);
		assertEquals(finish ? 1 : 2, w.getModalResult());
		w.dispose();
		return result;
	}

	@Test
	public void executeModalIsTrueOnlyAfterASuccessfulFinish() throws Exception
	{
		assertTrue(run(true));
		assertFalse(run(false));
	}
}
