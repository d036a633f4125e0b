<!doctype html>
<%-- Host page of the EPVWeb viewer (module epvweb, compiled to /EPVWeb/epvweb/): the ids that the viewer
     looks up (viewport_resize_hack, HeadPopup until a study is shown, device_pixel_ratio, and the ids of
     its HTML header and layout grid), jsConsoleLog and EPVOpenWindows of its window manager. --%>
<html>
<head>
<meta charset="UTF-8">
<meta id="viewport_resize_hack" name="viewport" content="width=device-width, initial-scale=1.0">
<title>EPVWeb</title>
<script>
var EPVOpenWindows = [];
function jsConsoleLog(message) { if (window.console) console.log(message); }
</script>
<script src="epvweb/epvweb.nocache.js"></script>
</head>
<body id="device_pixel_ratio">
<div id="HeadPopup"></div>
<div id="Header"><div id="PatientInfo"></div><div id="ProcedureInfo"></div><div id="Notifications"></div>
<div id="btnWarn"></div><div id="btnReport"></div><div id="btnHelp"></div><div id="btnClose"></div>
<div id="btnLayout"></div><div id="btnSidebar"></div></div>
<div id="LayoutGrid"></div>
</body>
</html>
