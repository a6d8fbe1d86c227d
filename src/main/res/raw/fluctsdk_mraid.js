// MRAID for the SDK's banner WebView. The app sets state through window.mraidbridge
// (MraidScriptBuilder); the ad's calls reach the app as mraid://command?args navigations.
(function () {
  var options = %@;
  var state = 'loading', viewable = false, exposure = 0, placementType = options.placementType || 'inline';
  var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = {x: 0, y: 0, width: 0, height: 0};
  var maxSize = {width: 0, height: 0}, screenSize = {width: 0, height: 0};
  var supported = {sms: false, tel: false, calendar: false, storePicture: false, inlineVideo: false};
  var listeners = {}, calls = [], calling = false;

  function call(command, args) {
    var query = [];
    for (var key in args) query.push(encodeURIComponent(key) + '=' + encodeURIComponent(args[key]));
    calls.push('mraid://' + command + (query.length ? '?' + query.join('&') : ''));
    next();
  }
  function next() {
    if (calling || !calls.length) return;
    calling = true;
    window.location.href = calls.shift();
  }
  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1), list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) list[i].apply(null, args);
  }
  function rect(x, y, w, h) { return {x: x, y: y, width: w, height: h}; }

  window.mraid = {
    getVersion: function () { return '3.0'; },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    getCurrentPosition: function () { return currentPosition; },
    getDefaultPosition: function () { return defaultPosition; },
    getMaxSize: function () { return maxSize; },
    getScreenSize: function () { return screenSize; },
    supports: function (feature) { return supported[feature] === true; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      if (event === 'viewableChange' || event === 'exposureChange' || event === 'ready') call('addEventListener', {event: event});
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      for (var i = list.length - 1; i >= 0; i--) if (!listener || list[i] === listener) list.splice(i, 1);
    },
    open: function (url) { call('open', {url: url}); },
    playVideo: function (url) { call('playVideo', {url: url}); }
  };

  window.mraidbridge = {
    setCurrentPosition: function (x, y, w, h) { currentPosition = rect(x, y, w, h); fire('sizeChange', w, h); },
    setDefaultPosition: function (x, y, w, h) { defaultPosition = rect(x, y, w, h); },
    setMaxSize: function (w, h) { maxSize = {width: w, height: h}; },
    setScreenSize: function (w, h) { screenSize = {width: w, height: h}; },
    setState: function (s) { var changed = s !== state; state = s; if (changed) fire('stateChange', s); },
    setEnv: function (s, version, type, isViewable, orientation) { state = s; placementType = type; viewable = isViewable; },
    setSupports: function (sms, tel, calendar, storePicture, inlineVideo) {
      supported = {sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo};
    },
    setIsViewable: function (v) { viewable = v; fire('viewableChange', v); },
    setExposure: function (percent) { exposure = percent; fire('exposureChange', percent, null, null); },
    notifyReadyEvent: function () { fire('ready'); },
    nativeCallComplete: function (command) { calling = false; next(); }
  };
})();
