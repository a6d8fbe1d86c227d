// Open Measurement service script injected first into the banner HTML: the app's OM session events
// (loaded, impression, finish) reach it through window.omidBridge, and verification scripts read
// them through window.omid3p.
(function () {
  if (window.omidBridge) return;
  var observers = [], history = [];
  function publish(type, data) {
    var event = {adSessionId: 'native', type: type, timestamp: Date.now(), data: data || {}};
    history.push(event);
    for (var i = 0; i < observers.length; i++) observers[i](event);
  }
  window.omidBridge = {
    init: function (config) { publish('sessionStart', config); },
    publishLoadedEvent: function (data) { publish('loaded', data); },
    publishImpressionEvent: function () { publish('impression'); },
    setNativeViewHierarchy: function (geometry) { publish('geometryChange', geometry); },
    error: function (type, message) { publish('sessionError', {errorType: type, message: message}); },
    finishSession: function () { publish('sessionFinish'); }
  };
  window.omid3p = {
    version: '1.5.0',
    registerSessionObserver: function (observer) {
      observers.push(observer);
      for (var i = 0; i < history.length; i++) observer(history[i]);
    }
  };
})();
