/* SDK 网页桥：页面加载完成后由 WebViewEx 注入（各行拼成一行，故只用块注释），sdk_config_template 处换成 SDK 配置 JSON。 */
/* 页面调用 MuMuSdkBridge.call(方法名, 参数1, 参数2) 执行 SDK 方法（toast、closeWindow、jumpLink 等）， */
/* MuMuSdkBridge.command(指令, 查询串) 发送 mumu_sdk:// 指令（pay、setting、message、feedback、get_cookies、get_device_info）并得到 JSON 结果。 */
(function () {
    if (window.MuMuSdkBridge) {
        return;
    }
    window.MuMuSdkBridge = {
        config: sdk_config_template,
        call: function (method, arg1, arg2) {
            return prompt(JSON.stringify({method: method, arg1: arg1, arg2: arg2}));
        },
        command: function (name, query) {
            var answer = prompt("mumu_sdk://" + name + (query ? "?" + query : ""));
            return answer ? JSON.parse(answer) : null;
        }
    };
    document.dispatchEvent(new Event("MuMuSdkBridgeReady"));
})();
