/*
 * Supplies the carousel with one FrameUIImg per frame and, when the tech view shows delete
 * buttons, runs the delete flow for that frame. A delete click first asks the list service for the
 * study's lock state. Depending on the user's rights, it then shows either an error bubble or a
 * confirmation bubble, and it breaks the lock first if needed. It then deletes the object on the
 * server, shrinks the image to zero size and drops the frame from the item list. The
 * shouldBreaklock field carries the lock decision from the lock-state response to the later
 * confirmation click.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.animator.client.Animation;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.animator.client.HeightAnimation;
import com.calretro.pacs.modules.gwt.animator.client.UnitValue;
import com.calretro.pacs.modules.gwt.animator.client.WidthAnimation;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.CarouselItemProvider;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Frame img data provider for Carousel
 */
public class FrameImgProvider extends CarouselItemProvider<ObjectData.Frame>
{
  private App                  app;
  private TechViewWidget       techViewWidget;
  /**
   * Row whose series data supplies the study UID for the lock check, and which is handed back to
   * the delete callback on success.
   */
  private SeriesDataRow        m_row;
  /**
   * Shared by every item of this provider. It is rewritten on each lock-state response and read
   * when the user confirms, so the most recent lock check decides whether the lock is broken.
   */
  private boolean              shouldBreaklock;
  /**
   * Optional listener. When it is null, deletions finish without notifying anyone.
   */
  private DeleteCallback       deleteCallback = null;

  public FrameImgProvider( App pApp, TechViewWidget pTechViewWidget, List<ObjectData.Frame> pItems, SeriesDataRow pRow )
  {
    super( pItems );
    this.app = pApp;
    this.techViewWidget = pTechViewWidget;
    this.m_row = pRow;
  }

  public void setDeleteCallback( DeleteCallback pDeleteCallback )
  {
    this.deleteCallback = pDeleteCallback;
  }

  @Override
  public int getItemCount()
  {
    return getItems().size();
  }

  @Override
  public void addItemAt( int pos, ObjectData.Frame item )
  {
    super.addItemAt( pos, item );
  }

  @Override
  public void removeItemAt( int pos )
  {
    super.removeItemAt( pos );
  }

  /**
   * Builds a new widget on every call rather than caching it. The delete handler is attached only
   * when the tech view enables delete buttons, so otherwise the image is selectable but not
   * deletable.
   */
  public Widget getItem( int i )
  {
    ObjectData.Frame frm = this.getItems().get( i );
    final String fName = frm.getFName();
    final FrameUIImg img = new FrameUIImg( this.app, this.techViewWidget.getStudyUID(), frm );
    img.setFrameSize( this.techViewWidget.getImgSize() );
    img.setSelectionEnabled( true );

    if( this.techViewWidget.hasDeleteButtons() ) {
      img.setDeleteEnabled( true );
      img.getDeleteButton().addClickHandler( new ClickHandler()
      {
        public void onClick( ClickEvent event )
        {
          // The cast requires the click source to be the image's ImageButton. The button shows
          // WAITING until the lock check answers.
          final ImageButton sourceButton = (ImageButton)event.getSource();
          sourceButton.setAjaxState( Button.AjaxState.WAITING );

          // The element is used as the anchor for both the error bubble and the confirmation
          // bubble.
          final Element eventSource = (event.getSource() instanceof Widget) ? ((Widget)event.getSource())
              .getElement() : (Element)event.getSource();

          List<String> studyList = new ArrayList<String>();
          // The lock is looked up for the study of the row's series, and the result map is read
          // back with this same key.
          final String syui = FrameImgProvider.this.m_row.getSeriesData().getStudyUID();

          studyList.add( syui );

          // The service takes a list of studies, so a one-element list is sent.
          RPC.LIST_SERVICE.getLockStates( studyList, new AsyncCallback<Map<String, LockState>>()
          {

            @Override
            public void onSuccess( Map<String, LockState> result )
            {

              sourceButton.setAjaxState( Button.AjaxState.NONE );

              LockState lockState = result.get( syui );
              // With no lock entry for the study, the flow stops here and the button stays in
              // state NONE.
              if( lockState == null )
                return;

              String confirmMessage = Messages.INSTANCE.TECHVIEW_DELETE_CONFIRM();
              // Passed to the confirmation bubble as its seconds value. It is 5 for a plain delete
              // and raised to 9 when the message also announces a lock break.
              int confSecs = 5;

              // Reset here so that a break decision from an earlier click does not carry over.
              shouldBreaklock = false;
              if( lockState != null && lockState.getState() != LockState.State.NOT_LOCKED ) {
                String lockerName = EPTypewlac.getLockerName( lockState );
                String lockAge = (lockState.getLockAge() != null) ? Messages.INSTANCE.TECHVIEW_LOCKAGE( lockState
                    .getLockAge() ) : "";
                // If the user may break this locker's lock, the confirmation text gains a break
                // notice. Otherwise an error bubble explains the lock, the button turns FAILURE
                // and nothing is deleted.
                if( LockDescriptor.canBreakLock( app.getSession().getRights(), lockerName ) ) {
                  shouldBreaklock = true;
                  confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK( lockerName, lockAge );
                  confSecs = 9;
                } else {
                  String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED( lockerName, lockAge );
                  // The localized text contains <br> tags, which are flattened to spaces for the
                  // single-line error bubble.
                  ErrorBubblePopup ebp = new ErrorBubblePopup( text.replace( "<br>", " " ) );
                  ebp.showRelativeToElement( eventSource );
                  sourceButton.setAjaxState( Button.AjaxState.FAILURE );
                  return;
                }
              }

              ConfirmationBubblePopup cbp = new ConfirmationBubblePopup( confirmMessage, eventSource, confSecs );
              cbp.start( eventSource, new ClickHandler()
              {
                @Override
                public void onClick( ClickEvent event )
                {
                  sourceButton.setAjaxState( Button.AjaxState.WAITING );

                  // The object is deleted only after breakStudyLock succeeds. A failure there
                  // reports the exception and leaves the object in place.
                  if( FrameImgProvider.this.shouldBreaklock ) {

                    RPC.LIST_SERVICE.breakStudyLock( syui, false, new AsyncCallback<String>()
                    {
                      @Override
                      public void onSuccess( String result )
                      {
                        deleteObject( img, fName, sourceButton );
                      }

                      @Override
                      public void onFailure( Throwable caught )
                      {
                        NotificationManager.exception( caught );
                        sourceButton.setAjaxState( Button.AjaxState.FAILURE );
                      }

                    } );

                  } else {
                    deleteObject( img, fName, sourceButton );
                  }

                }
              } );

            }

            @Override
            public void onFailure( Throwable caught )
            {
              NotificationManager.exception( caught );
              sourceButton.setAjaxState( Button.AjaxState.FAILURE );
            }
          } );
        }
      } );
    }
    return img;
  }

  /**
   * Closes the image's action popup, then asks the server to delete the object named fName in the
   * tech view's study, together with the tech view's object sum.
   */
  private void deleteObject( final FrameUIImg img, final String fName, final ImageButton sourceButton )
  {
    img.closeActionPopup();

    RPC.LIST_SERVICE.deleteObject( this.techViewWidget.getStudyUID(), fName, this.techViewWidget.getObjSum(), new AsyncCallback<String>()
    {
      public void onSuccess( String result )
      {
        sourceButton.setAjaxState( Button.AjaxState.SUCCESS );

        List<Animation> animations = new ArrayList<Animation>();
        // Height and width both animate to 0px, so the image collapses before it is detached.
        animations.add( new HeightAnimation( new UnitValue( 0, Style.Unit.PX ), false ) );
        animations.add( new WidthAnimation( new UnitValue( 0, Style.Unit.PX ), false ) );
        Animator.animate( img, animations, new AnimationCallback()
        {
          @Override
          public void onBeforeAnimation()
          {}

          @Override
          public void onAnimationCompleted()
          {
            // The widget, its frame in the item list and the callback are handled only after the
            // animation completes, so getItemCount drops by one only at that point.
            img.removeFromParent();
            getItems().remove( img.getFrameData() );
            if( FrameImgProvider.this.deleteCallback != null ) {
              FrameImgProvider.this.deleteCallback.onSuccess( fName, FrameImgProvider.this.m_row );
            }
          }
        } );

      }

      // The button turns FAILURE, and exceptions other than UserlandException are reported to the
      // notification center. The delete callback is informed in every failure case.
      public void onFailure( Throwable caught )
      {
        sourceButton.setAjaxState( Button.AjaxState.FAILURE );
        if( caught instanceof UserlandException ) {
          HTML messageHtml = new HTML();
          messageHtml.setHTML( caught.getMessage() );
        } else {
          NotificationManager.exception( caught );
        }
        if( FrameImgProvider.this.deleteCallback != null ) {
          FrameImgProvider.this.deleteCallback.onFailure( caught );
        }
      }
    } );
  }
}
